package ru.obvalix.livecamwallpaper.presentation.compose.host.nativeads

/**
 * Отменяет только конкретный запрос после timeout или close(). Идемпотентность
 * остаётся ответственностью владельца SDK-объекта загрузки.
 */
fun interface NativeLoadCancellation {
    /**
     * This is also called after a successful load, so it must tolerate a request that has already
     * finished.
     */
    fun cancel()
}
