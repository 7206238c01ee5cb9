// Stand-in for the AMap search SDK's PoiSearch: the search service is a server, so the stand-in answers from the
// places a run gives it in PoiSearch.places: those whose title or address holds the query's words, within the
// bound's radius (nearest first when asked), one page (numbered from 0) at a time, with code 1000 on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PoiSearch {
    public static final int SUCCESS = 1000;

    /** The places the search service knows; a run or test fills it. */
    public static final List<PoiItem> places = new CopyOnWriteArrayList<PoiItem>();

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String ctgr;
        private int pageSize = 20;
        private int pageNum;

        /** The city is not used: the stand-in's places carry none. */
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        boolean matches(PoiItem item) {
            return holds(item, query) && holds(item, ctgr);
        }

        /**
         * The category is matched as text in the title or address, where AMap's search matches it
         * against each place's POI type.
         */
        private static boolean holds(PoiItem item, String word) {
            return word == null || word.isEmpty()
                    || (item.getTitle() != null && item.getTitle().contains(word))
                    || (item.getSnippet() != null && item.getSnippet().contains(word));
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }

        float distanceTo(PoiItem item) {
            float[] result = new float[1];
            Location.distanceBetween(center.getLatitude(), center.getLongitude(),
                    item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), result);
            return result[0];
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        List<PoiItem> found = new ArrayList<PoiItem>();
        for (PoiItem item : places) {
            if (query.matches(item) && (bound == null || bound.distanceTo(item) <= bound.radiusInMeters)) {
                found.add(item);
            }
        }
        if (bound != null && bound.isDistanceSort) {
            found.sort(Comparator.comparingDouble(bound::distanceTo));
        }
        int from = Math.min(found.size(), Math.max(0, query.pageNum) * query.pageSize);
        int to = Math.min(found.size(), from + query.pageSize);
        final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, to)));
        final OnPoiSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) {
                target.onPoiSearched(result, SUCCESS);
            }
        });
    }
}
