package org.obrarix.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.chatcommands.ChatCmdRegistry;
import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.core.Logger;
import org.obrarix.sessions.Session;

/**
 * Provides utilities related to in-room chat.
 */
public final class ChatUtil {
    /** Gesture: None */
    private static final int GESTURE_NONE = 0;
    /** Gesture: Smile */
    private static final int GESTURE_SMILE = 1;
    /** Gesture: Angry */
    private static final int GESTURE_ANGRY = 2;
    /** Gesture: Surprised */
    private static final int GESTURE_SURPRISED = 3;
    /** Gesture: Sad */
    private static final int GESTURE_SAD = 4;

    /**
     * Returns a valid ordinal facial chat gesture from HABBO
     * which matches the given emoticon best.
     * @return one of the gesture constants
     */
    public static int getChatGesture(String str) {
        // Lower-casing lets ":D" and "=D" match ":d" and "=d".
        str = str.toLowerCase();

        // Split the text into words by whitespace and compare each
        // word against the known emoticons.
        String[] words = str.toLowerCase().split(" ");
        // Only single spaces separate words, so an emoticon followed by punctuation, such as
        // ":)!", does not match. The first matching word decides the gesture.
        for(String word : words) {
            // Smile
            if(word.equals(":)") || word.equals(":d") || word.equals("=]") || word.equals("=d") || word.equals(":>")) {
                return GESTURE_SMILE;
            }

            // Angry
            if(word.equals(">:(") || word.equals(":@")) {
                return GESTURE_ANGRY;
            }

            // Surprised
            if(word.equals(":o") || word.equals("=o")) {
                return GESTURE_SURPRISED;
            }

            // Sad
            if(word.equals(":(") || word.equals(";(") || word.equals("=[") || word.equals(":'(")) {
                return GESTURE_SAD;
            }
        }

        // No emoticon matched, so no gesture.
        return GESTURE_NONE;
    }

    /**
     * Gets all available chat commands for a set of rights.
     * @param rights list of rights the user owns
     * @return map-set of chat commands, with the key being the trigger and the value the handler.
     */
    public static Map<String, ChatCommandHandler> getAvailableChatCommands(List<String> rights) {
        Map<String, ChatCommandHandler> available = new HashMap<>();

        // A handler whose required right is null is available to everyone.
        for(Map.Entry<String, ChatCommandHandler> cmd : ChatCmdRegistry.get().getEntries()) {
            // Check if the user has permission for this chat command
            String right = cmd.getValue().getRequiredRight();
            if(right != null && !rights.contains(right)) {
                continue; // User lacks rights, skip it.
            }

            available.put(cmd.getKey(), cmd.getValue());
        }

        return available;
    }

    /**
     * Parse a potential chat command and check if a chat-action was performed.
     * @param session the session this chat command is being executed from
     * @param text the text of the chat command
     * @return true if chat command was recognized, otherwise false
     */
    public static boolean parseAndHandleCommand(Session session, String text) {
        // Only text starting with ':' is a command; empty text gives -1 and returns false.
        if(text.indexOf(':') != 0) {
            return false; // This is not a chatcommand.
        }

        // Split into the command name and the rest of the text.
        String[] segments = text.substring(1).split(" ", 2); // Strip starting :
        // Example: ":ha hello world" gives cmd "ha" and body "hello world", with the spaces in the
        // body kept.
        String cmd = segments[0];
        String body = segments.length == 2 ? segments[1] : "";

        ChatCommandHandler handler = ChatCmdRegistry.get().lookup(cmd);
        if (handler == null) {
            return false; // Nothing matched.
        }

        // Check if the user has permission for this chat command
        String right = handler.getRequiredRight();
        // The user's rights list must already be built, or this throws NullPointerException.
        if(right != null && !session.getUser().rights.contains(right)) {
            return false; // User lacks rights.
        }

        boolean isSyntaxError = false;
        // Stays null for handlers without a syntax, and the handler then receives null.
        String[] args = null;

        // If the chat command has a syntax, split the body into as many arguments
        // as the syntax has. If fewer arguments were given, the missing ones are
        // filled with empty strings; a missing argument is a syntax error unless
        // its syntax entry is prefixed with '-'.
        String[] syntax = handler.getSyntax();
        if(syntax != null) {
            // The limit makes the last argument take the rest of the body. Example: syntax of
            // length 2 and body "bob hi there" give "bob" and "hi there"; an empty body gives one
            // empty string.
            String[] givenArgs = body.split(" ", syntax.length);

            // Also taken when double spaces produce an empty argument, as "a  b" splits into "a",
            // "", "b".
            if(givenArgs.length != syntax.length || Arrays.asList(givenArgs).contains("")) {
                args = new String[syntax.length];

                for(int x=0;x<syntax.length;x++) {
                    // Positions past the given arguments are padded with empty strings.
                    args[x] = x > givenArgs.length-1 ? "" : givenArgs[x];

                    // Optional arguments need no check.
                    if(syntax[x].charAt(0) == '-') {
                        continue;
                    }

                    // A required argument is empty.
                    if(args[x].isEmpty()) {
                        isSyntaxError = true;
                        // Stopping early is fine because args is not used once a syntax error is
                        // found.
                        break;
                    }
                }
            }
            else {
                args = givenArgs;
            }
        }

        if(isSyntaxError) {
            // Construct the syntax
            StringBuilder sb = new StringBuilder();
            sb.append(':');
            sb.append(cmd);
            for (String s : syntax) {
                sb.append(' ');
                sb.append('[');
                sb.append(s);
                sb.append(']');
            }

            session.sendNotif(String.format(
                    "Chatcommand recognized, but your syntax was invalid. Action not processed. " +
                            "Below follows the correct syntax:\r\r%s\r\rPlease try again.", sb.toString()));
            // Returns true so the text is treated as a handled command and not as normal chat.
            return true;
        }

        // Process the command.
        try {
            handler.handle(session, args);
        }
        catch(GameError err) {
            session.sendNotif(String.format("Chatcommand recognized but action was not processed.\r\r%s",
                    err.generateNotif()));
        }
        catch(Exception ex) {
            session.sendNotif(String.format("Chatcommand recognized but action was not processed, reason: server error. " +
                    "Server log has been written."));

            Logger.getInstance().error("ChatUtil", String.format("Uncaught error processing chatcommand '%s'. (body=%s)",segments[0],body),
                    ex);
        }

        return true;
    }
}
