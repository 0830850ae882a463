// Stand-in for the platform's kd.bos.logging.LogFactory: loggers writing to java.util.logging, "{}" placeholders filled.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                // Info goes out at FINE, below the INFO threshold that java.util.logging prints by
                // default, so these messages stay hidden unless that level is lowered; the
                // platform's logger writes them as info.
                log(Level.FINE, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                log(Level.SEVERE, message, args);
            }

            @Override
            public void error(Throwable error) {
                logger.log(Level.SEVERE, String.valueOf(error.getMessage()), error);
            }

            @Override
            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.FINE);
            }

            private void log(Level level, String message, Object[] args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                String rest = String.valueOf(message);
                Throwable thrown = null;
                for (Object arg : args) {
                    int at = rest.indexOf("{}");
                    if (arg instanceof Throwable && at < 0) {
                        thrown = (Throwable) arg;
                    } else if (at >= 0) {
                        text.append(rest, 0, at).append(arg);
                        rest = rest.substring(at + 2);
                    }
                }
                logger.log(level, text.append(rest).toString(), thrown);
            }
        };
    }
}
