package com.braratra;

// 同 GuideWebActivity，透明主题（清单中），网页外露出游戏画面
public class GuideWebActivityTranslucent extends GuideWebActivity {
}
