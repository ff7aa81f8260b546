// Stand-in for Tencent AAI's logger: passes messages to the given slf4j logger.
package com.tencent.aai.log;

import org.slf4j.Logger;

public class AAILogger {
    public static void info(Logger logger, String format, Object... arguments) {
        logger.info(format, arguments);
    }
}
