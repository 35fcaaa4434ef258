/*
 * Tests the pet hider, which removes client entities whose model name starts with a prefix from
 * the remote pet list, along with companion models standing at them. petList serves a list,
 * rejoins the park and waits until PetListRemote.prefixes() equals the expected list. ids returns
 * the entity ids left in the client level; 1 is in every expected set. showPets is saved and put
 * back in finally blocks because it is a shared static setting.
 */
package com.ralrarex.visionsfantastic.visuals;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrarex.visionsfantastic.ParkTest;
import com.ralrarex.visionsfantastic.config.ParkConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

class PetHiderTest extends ParkTest {
    static final String PETS = "/dl/pets.dat";

    static int hits() { return DATA_HITS.getOrDefault(PETS, 0); }

    static Path cache() { return FabricLoader.getInstance().getConfigDir().resolve("parkmod_pets.dat"); }

    /** Serves the pet list and joins the park fresh; the list is fetched 40 ticks after arriving. */
    static void petList(String body, List<String> expected) throws Exception {
        DATA.put(PETS, body.getBytes(UTF_8));
        run("leave", "tick", "join play.imaginefun.net", "tick 40");
        assertTrue(await(() -> PetListRemote.prefixes().equals(expected)), PetListRemote.prefixes().toString());
    }

    static String readCache() {
        try { return Files.readString(cache()); } catch (java.io.IOException e) { return ""; }
    }

    static Set<Integer> ids() {
        Set<Integer> out = new TreeSet<>();
        for (Entity e : MC.level.entities) out.add(e.getId());
        return out;
    }

    // Pets named by pets.dat are removed with the companions standing at them.
    @Test
    void hidesPetsFromTheRemoteList() throws Exception {
        boolean old = ParkConfig.showPets;
        ParkConfig.showPets = false;
        try {
            // Outer spaces, \r and case are dropped, so the one prefix is "aabb:dragon_".
            String body = "# pets " + System.nanoTime() + "\r\n  AABB:Dragon_ \r\n\n";
            petList(body, List.of("aabb:dragon_"));
            assertTrue(await(() -> body.equals(readCache())));
            run("entity 10 armor_stand 0 64 0 aabb:dragon_red",
                    "entity 11 armor_stand 4 64 4 aabb:pet_cat", // a built-in default, no longer listed
                    "entity 12 armor_stand 0.5 64 0.5 aabb:internal_fire/glow",
                    "entity 13 armor_stand 0.5 67 0.5 aabb:internal_fire/glow",
                    "tick 10");
            // 10 matches the prefix, and 12, a companion about 0.71 blocks away horizontally, goes
            // with it; 11 no longer matches; 13 stays although it has 12's horizontal position,
            // three blocks higher.
            assertEquals(Set.of(1, 11, 13), ids());
        } finally {
            ParkConfig.showPets = old;
        }
    }

    // Groups by root vehicle; groups with a player in them are left; companions only if all-companion
    // models within 0.8 blocks horizontally; nothing happens with showPets on or off the park.
    @Test
    void groupRules() throws Exception {
        boolean old = ParkConfig.showPets;
        try {
            petList("aabb:wyrm_\n", List.of("aabb:wyrm_"));
            String[] spawn = {"entity 20 armor_stand 0 64 0", "entity 21 armor_stand 0 64 0 aabb:wyrm_red",
                    "entity 22 armor_stand 9 64 9 aabb:wyrm_blue", "entity 23 armor_stand 0.8 64 0 aabb:internal_fire/a",
                    "entity 24 armor_stand -0.9 64 0 aabb:internal_fire/b", "entity 25 armor_stand 0 64 0.5 aabb:hat_x"};
            run(spawn);
            MC.level.getEntity(21).startRiding(MC.level.getEntity(20));
            MC.level.getEntity(22).startRiding(MC.player);
            ParkConfig.showPets = true;
            run("tick 20");
            // With showPets on, nothing is removed.
            assertEquals(Set.of(1, 20, 21, 22, 23, 24, 25), ids());
            run("entity 26 armor_stand 5 64 5 aabb:wyrm_green", "ride 26");
            ParkConfig.showPets = false;
            run("tick 10");
            // 20 and its rider 21 go as a group. 23, exactly 0.8 blocks away, goes with them,
            // while 24 at 0.9 stays, and so does 25, which is no companion model. 22 rides the
            // player and 26 carries the player, so both groups are kept.
            assertEquals(Set.of(1, 22, 24, 25, 26), ids());
            run("dismount");
            run("join example.org");
            run(spawn);
            run("tick 20");
            // Off the park, the same entities all stay.
            assertEquals(Set.of(1, 20, 21, 22, 23, 24, 25), ids());
        } finally {
            ParkConfig.showPets = old;
        }
    }

    // PetListRemote: polled every 600 ticks; a comment-only file or a 404 keeps the list and its cache.
    @Test
    void petListKeepsListOnBadData() throws Exception {
        String body = "# " + System.nanoTime() + "\nAABB:One_\naabb:two/\n";
        petList(body, List.of("aabb:one_", "aabb:two/"));
        assertTrue(await(() -> body.equals(readCache())));
        for (byte[] bad : new byte[][] {"# none\n\n".getBytes(UTF_8), null}) {
            if (bad == null) DATA.remove(PETS); else DATA.put(PETS, bad);
            int n = hits();
            // 599 ticks pass without a request, and the 600th sends one.
            run("tick 599");
            Thread.sleep(200);
            assertEquals(n, hits());
            run("tick");
            assertTrue(await(() -> hits() == n + 1));
            Thread.sleep(200);
            // Neither the comment-only file nor the 404 changes the list or the cached file.
            assertEquals(List.of("aabb:one_", "aabb:two/"), PetListRemote.prefixes());
            assertEquals(body, readCache());
        }
    }
}
