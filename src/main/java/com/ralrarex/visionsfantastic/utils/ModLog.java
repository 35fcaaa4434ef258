/*
 * Builds the mod's java.util.logging Logger. Every record goes to standard output and is appended
 * to logs/parkmod.log in the game directory, both in one plain "time level message" line. If the
 * file cannot be opened, the logger still writes to standard output and says why.
 */
package com.ralrarex.visionsfantastic.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.fabricmc.loader.api.FabricLoader;

public final class ModLog {
    private ModLog() {
    }

    private static final Formatter FORMAT = new Formatter() {
        @Override
        public String format(LogRecord r) {
            StringWriter trace = new StringWriter();
            if (r.getThrown() != null) r.getThrown().printStackTrace(new PrintWriter(trace));
            return String.format("[%1$tT] [%2$s] %3$s%n%4$s", r.getMillis(), r.getLevel(), formatMessage(r), trace);
        }
    };

    public static Logger create(String name) {
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                System.out.print(FORMAT.format(r));
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
        try {
            Path logs = FabricLoader.getInstance().getGameDir().resolve("logs");
            Files.createDirectories(logs);
            FileHandler file = new FileHandler(logs.resolve(name + ".log").toString(), true);
            file.setFormatter(FORMAT);
            logger.addHandler(file);
        } catch (IOException e) {
            logger.warning("Could not open logs/" + name + ".log: " + e);
        }
        return logger;
    }
}
