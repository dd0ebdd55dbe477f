// Stand-in for KoTEA (ru.tinkoff.kotea), which no registry here serves: a small working TEA store
// written from this app's callers (MainScreenStore, MainScreenUpdate, CommandHandlers,
// MainHostViewModel).
package ru.tinkoff.kotea.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** A running TEA loop: events in, state and one-off news out. */
interface Store<State : Any, Event : Any, News : Any> {
    val state: StateFlow<State>
    val news: Flow<News>

    /** Queues an event; events sent before [launchIn] wait for the loop to start. */
    fun dispatch(event: Event)

    /** Starts the loop, its initial commands and its command handlers in [scope]. */
    fun launchIn(scope: CoroutineScope)
}
