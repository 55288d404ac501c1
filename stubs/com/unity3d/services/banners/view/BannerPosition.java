// Stand-in for Unity Ads 3.x banners (com.unity3d.services.banners.view): where a banner sits.
package com.unity3d.services.banners.view;

public enum BannerPosition { TOP_CENTER }
