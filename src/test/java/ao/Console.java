/*
 * Swaps System.out for a UTF-8 buffer while a program runs and gives back what it printed as one
 * string.
 */
package ao;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs a program's main and gives what it printed.
 */
public final class Console {

    public interface Program {
        void run() throws Exception;
    }

    public static String capture(Program program) throws Exception {
        PrintStream oOriginal = System.out;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        System.setOut(new PrintStream(baos, true, "UTF-8"));
        try {
            program.run();
        } finally {
            // Restored in finally, so a program that throws leaves later output on the real
            // console.
            System.setOut(oOriginal);
        }
        // CRLF becomes LF, so expected strings hold whatever line separator the platform prints.
        return baos.toString("UTF-8").replace("\r\n", "\n");
    }
}
