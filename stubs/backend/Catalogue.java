// Part of the backend stand-in (see Backend): the catalogue the app shows, read from the seed file.
package backend;

import static backend.Backend.ok;
import static backend.Backend.seed;

final class Catalogue {

    private Catalogue() {
    }

    static void register() {
        Backend.route("/api/products/getRechargeData/v4", call -> ok(seed.get("rechargeData")));
    }
}
