// Stand-in for KoTEA (see ../Store.kt).
package ru.tinkoff.kotea.core.dsl

/** A reducer written as `override fun NextBuilder.update(event: Event)`. */
abstract class DslUpdate<State : Any, Event : Any, Command : Any, News : Any> {

    class Next<State, Command, News>(val state: State, val commands: List<Command>, val news: List<News>)

    inner class NextBuilder(var state: State) {
        internal val commands = mutableListOf<Command>()
        internal val news = mutableListOf<News>()

        fun state(transform: State.() -> State) {
            state = state.transform()
        }

        fun commands(vararg commands: Command) {
            this.commands += commands
        }

        fun news(vararg news: News) {
            this.news += news
        }
    }

    protected abstract fun NextBuilder.update(event: Event)

    fun next(state: State, event: Event): Next<State, Command, News> =
        NextBuilder(state).apply { update(event) }.let { Next(it.state, it.commands, it.news) }
}
