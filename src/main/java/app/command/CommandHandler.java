/*
 * Callback type that runs a named command, writes its output to a PrintWriter and returns a
 * success flag. It also exposes a singleton registry with one static handler slot.
 */
package app.command;

import java.io.PrintWriter;

public interface CommandHandler {

    boolean execute(String command, PrintWriter writer, String[] theRequest);

    CommandRegistry Registry = CommandRegistry.INSTANCE;

    final class CommandRegistry {

        static final CommandRegistry INSTANCE = new CommandRegistry();

        private static CommandHandler handler = null;

        private CommandRegistry() {
        }

        public final CommandHandler getHandler() {
            return handler;
        }

    }
}
