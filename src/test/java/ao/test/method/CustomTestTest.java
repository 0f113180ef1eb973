/*
 * Runs CustomTest.main and checks its three lines: the step label, the original text still
 * carrying its pipe-delimited alignment blocks, and the same text with those blocks removed.
 */
package ao.test.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ao.Console;

public class CustomTestTest {

    @Test
    public void mainPrintsTheTxStepWithAndWithoutAlignmentBlocks() throws Exception {
        String[] saOut = Console.capture(() -> CustomTest.main(new String[0])).split("\n");

        assertEquals(3, saOut.length);
        assertEquals("14:tx", saOut[0]);
        assertTrue(saOut[1].startsWith("Origi: (NMT) by way of example only ,"));
        assertTrue(saOut[1].contains("|2-4,0, 0-0 1-1 2-2|"));
        assertTrue(saOut[2].startsWith("RemovePipe: (NMT) by way of example only ,"));
        assertTrue(saOut[2].contains("(SMT Score: 0.15745495) by way of example only , an operator may rely primarily on"));
        // Once the blocks are removed, no pipe character may remain anywhere in the line.
        assertFalse(saOut[2].contains("|"));
    }
}
