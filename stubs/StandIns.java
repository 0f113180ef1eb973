/*
 * Starts every stand-in of this folder on localhost and keeps them serving until stopped: the
 * text services on ports 7050, 7030 and 7020, the translation service on port 8090 and the REST
 * API on port 8401, whose API key is the first argument (sample-key without one).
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
                new TextServices(7020), new TranslationService(8090),
                new RestApiService(8401, args.length > 0 ? args[0] : "sample-key"));

        for (StandIn oStandIn : alStandIns) {
            // not daemon threads, so the servers keep the program running
            oStandIn.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
            System.out.println(oStandIn.getClass().getSimpleName() + " on http://localhost:" + oStandIn.getListeningPort());
        }
    }
}
