/*
 * Checks the exact lines TXU.main prints when it maps split TUs back to their originals, blank
 * lines included.
 */
package ao.test.method;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ao.Console;

public class TXUTest {

    @Test
    public void mainMapsSplitTUsBackToTheOriginals() throws Exception {
        String sOut = Console.capture(() -> TXU.main(new String[0]));

        assertEquals("1\n\n\n1,2\n1,2,3\n\n\n1,2,3,4,5\n1,2,5\n", sOut);
    }
}
