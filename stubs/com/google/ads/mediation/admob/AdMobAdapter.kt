// Stand-in for the old Google Mobile Ads SDK (play-services-ads is not served here): the class
// that AdRequest.Builder.addNetworkExtrasBundle keys its extras by.
package com.google.ads.mediation.admob

class AdMobAdapter
