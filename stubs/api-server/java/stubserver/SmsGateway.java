// Stand-in of the app's server (stubs/api-server): the SMS (and mail) gateway.
// It delivers nothing: each code the server sends is written as one line to <logDir>/sms.log and
// to stderr, where a test or a person reads it as from the phone.
package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

final class SmsGateway {

    private final File log;

    SmsGateway(File logDir) {
        logDir.mkdirs();
        this.log = new File(logDir, "sms.log");
    }

    File logFile() {
        return log;
    }

    synchronized void send(String account, String text) {
        String channel = account.contains("@") ? "mail" : "sms";
        String line = Instant.now() + " " + channel + " to=" + account + " " + text;
        System.err.println("[api-server] " + line);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(log, true), StandardCharsets.UTF_8)) {
            w.write(line);
            w.write('\n');
        } catch (IOException e) {
            System.err.println("[api-server] cannot write " + log + ": " + e);
        }
    }
}
