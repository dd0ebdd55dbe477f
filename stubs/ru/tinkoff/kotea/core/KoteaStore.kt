// Stand-in for KoTEA (see Store.kt).
package ru.tinkoff.kotea.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import ru.tinkoff.kotea.core.dsl.DslUpdate

/**
 * Events are reduced one at a time by [update]; the commands it returns go to every handler, and
 * the events the handlers emit are reduced in turn.
 */
class KoteaStore<State : Any, Event : Any, Command : Any, News : Any>(
    initialState: State,
    private val initialCommands: List<Command> = emptyList(),
    private val commandHandlers: List<CommandsFlowHandler<Command, Event>> = emptyList(),
    private val update: DslUpdate<State, Event, Command, News>,
) : Store<State, Event, News> {
    private val mutableState = MutableStateFlow(initialState)
    override val state: StateFlow<State> = mutableState.asStateFlow()
    private val mutableNews = MutableSharedFlow<News>(extraBufferCapacity = 64)
    override val news: Flow<News> = mutableNews.asSharedFlow()
    private val events = Channel<Event>(Channel.UNLIMITED)
    // One queue per handler, so every handler sees every command, even one sent before it
    // started collecting.
    private val commandQueues = commandHandlers.map { Channel<Command>(Channel.UNLIMITED) }

    override fun dispatch(event: Event) {
        events.trySend(event)
    }

    override fun launchIn(scope: CoroutineScope) {
        commandHandlers.forEachIndexed { index, handler ->
            scope.launch { handler.handle(commandQueues[index].receiveAsFlow()).collect(::dispatch) }
        }
        sendCommands(initialCommands)
        scope.launch {
            for (event in events) {
                val next = update.next(mutableState.value, event)
                mutableState.value = next.state
                sendCommands(next.commands)
                next.news.forEach { mutableNews.emit(it) }
            }
        }
    }

    private fun sendCommands(commands: List<Command>) {
        commands.forEach { command -> commandQueues.forEach { it.trySend(command) } }
    }
}
