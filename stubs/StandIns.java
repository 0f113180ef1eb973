/*
 * Starts every stand-in of this folder on localhost and keeps them serving until stopped: the
 * text services on ports 7050, 7030 and 7020 and the translation service on port 8090.
 */
package stubs;

import java.util.Arrays;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

public final class StandIns {

    private StandIns() {
    }

    public static void main(String[] args) throws Exception {
        List<StandIn> alStandIns = Arrays.<StandIn>asList(new TextServices(7050), new TextServices(7030),
                new TextServices(7020), new TranslationService(8090));

        for (StandIn oStandIn : alStandIns) {
            // not daemon threads, so the servers keep the program running
            oStandIn.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
            System.out.println(oStandIn.getClass().getSimpleName() + " on http://localhost:" + oStandIn.getListeningPort());
        }
    }
}
