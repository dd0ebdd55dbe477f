/*
 * Carries one analytics record whose fields are all optional; date defaults to the current time as
 * text, taken separately when each instance is built.
 */
package ru.obvalix.livecamwallpaper.domain.models

import java.util.Date

data class AppAnalytics(
    val action : String ? = null,
    val androidVersion : Int ? = null,
    val appVersion : Int ? = null,
    val name : String ? = null,
    val userMessage : String ? = null,
    val rating : Int ? = null,
    val additional : String ? = null,
    val date : String ? = Date().toString(),
){

    companion object {

        const val ACTION_SEND_RATING = "Rating"

    }

}
