// Stand-in for the AMap search SDK's SuggestionCity: a city suggested for a keyword; the stand-in's search has no
// city index, so it suggests none.
package com.amap.api.services.core;

public class SuggestionCity {
}
