// Stand-in for KoTEA (see Store.kt).
package ru.tinkoff.kotea.core

import kotlinx.coroutines.flow.Flow

/** Turns the store's commands into events that go back into the store. */
fun interface CommandsFlowHandler<Command : Any, Event : Any> {
    fun handle(commands: Flow<Command>): Flow<Event>
}
