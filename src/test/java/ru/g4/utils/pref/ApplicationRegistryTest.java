/*
 * Tests ApplicationRegistry against the system-root preferences subtree install, whose child nodes
 * (visual, services, application) map keys to installation paths. resetStore empties the subtree
 * before each test, and the helpers read a child node back as a map so its whole contents can be
 * compared with Map.of. The tests cover the command-line entry point, numeric key allocation,
 * duplicate handling, and rejection of malformed argument lists.
 */
package ru.g4.utils.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Test;

public class ApplicationRegistryTest {

    private String dir;

    @Before
    public void resetStore() throws Exception {
        // surefire points the system root at target/prefs
        Preferences.systemRoot().node("install").removeNode();
        // The canonical form resolves the .. segments, so it is the value main is expected to
        // store for target/../target/app.
        dir = new File("target", "app").getCanonicalPath();
    }

    //узел install/<kind>
    private static Preferences node(String kind) {
        // Preferences.node creates missing nodes, so reading a kind that no test touched yields an
        // empty map instead of failing.
        return Preferences.systemRoot().node("install").node(kind);
    }

    //ключи и значения узла install/<kind>
    private static Map<String, String> entries(String kind) throws Exception {
        Preferences node = node(kind);
        Map<String, String> entries = new TreeMap<>();
        for (String key : node.keys()) {
            entries.put(key, node.get(key, null));
        }
        return entries;
    }

    @Test
    public void testMainRegistersAndUnregistersCanonicalPath() throws Exception {
        // a relative spelling is stored in canonical form, and the absolute one then finds it
        ApplicationRegistry.main("-register", "-visual", "-path", "target/../target/app");
        assertEquals(Map.of("1", dir), entries("visual"));
        ApplicationRegistry.main("-unregister", "-visual", "-path", dir);
        assertEquals(Map.of(), entries("visual"));
    }

    @Test
    public void testRegisterTakesKeyAboveLargestNumericAndAddsNoDuplicate() throws Exception {
        Preferences node = node("services");
        node.put("1", "/one");
        node.put("3", "/three");
        // The non-numeric key is kept but ignored when the next number is chosen: with 1 and 3
        // present the new key is 4, not 2.
        node.put("name", "/named");
        ApplicationRegistry.registerService(dir);
        // The second call finds dir already stored and adds nothing.
        ApplicationRegistry.registerService(dir);
        assertEquals(Map.of("1", "/one", "3", "/three", "name", "/named", "4", dir), entries("services"));
    }

    @Test
    public void testUnregisterRemovesEveryKeyHoldingPath() throws Exception {
        Preferences node = node("application");
        node.put("1", dir);
        node.put("2", "/other");
        // Keys 1 and 5 both hold dir, so unregistering must remove both and keep only 2.
        node.put("5", dir);
        ApplicationRegistry.unregisterServiceApplication(dir);
        assertEquals(Map.of("2", "/other"), entries("application"));
    }

    @Test
    public void testMainRejectsWrongArgumentsAndLeavesStore() throws Exception {
        ApplicationRegistry.registerService(dir);
        // Each array breaks one rule: no path, no kind, two kinds, two kinds on unregister, both
        // actions, or no action.
        String[][] wrongArgs = {
                {"-unregister", "-service"},
                {"-register", "-path", dir},
                {"-register", "-service", "-visual", "-path", dir},
                {"-unregister", "-service", "-application", "-path", dir},
                {"-register", "-unregister", "-service", "-path", dir},
                {"-service", "-path", dir},
        };
        PrintStream err = System.err;
        try {
            for (String[] args : wrongArgs) {
                ByteArrayOutputStream stderr = new ByteArrayOutputStream();
                // main reports misuse on stderr, so each case gets a fresh autoflushing stream and
                // checks for the usage text.
                System.setErr(new PrintStream(stderr, true));
                ApplicationRegistry.main(args);
                assertTrue(String.join(" ", args), stderr.toString().contains("Parameters format"));
            }
        } finally {
            System.setErr(err);
        }
        // The entry seeded earlier remains, which shows that no rejected call changed or cleared
        // the store.
        assertEquals(Map.of("1", dir), entries("services"));
        assertEquals(Map.of(), entries("visual"));
        assertEquals(Map.of(), entries("application"));
    }
}
