/*
 * Runs the MMSRegion demo, then checks that a region removes an added text file exactly once and
 * that each added ringtone gets the audio MIME type of its extension, reading the private mime
 * field of MMSFile by reflection.
 */
package oracle.panama.messaging.common.mms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MMSRegionTest {

    /** The demo runs; a file added to a region is held under its short name, once. */
    @Test
    void demoRunsAndRegionHoldsItsFiles(@TempDir Path dir) throws Exception {
        MMSRegion.main(new String[0]);
        File f = Files.writeString(dir.resolve("a b.txt"), "hello").toFile();
        MMSRegion r = new MMSRegion(0, 0, 150, 150, 1, MMSRegion.POSITIONING_RELATIVE, "scroll");
        r.addText(f.getPath(), 10);
        assertTrue(r.removeFile(f.getPath()));
        // The file was already removed, so a second removal reports false.
        assertFalse(r.removeFile(f.getPath()));
    }

    /** A ringtone gets the audio type of its extension. */
    @Test
    void ringtoneGetsItsAudioType(@TempDir Path dir) throws Exception {
        MMSRegion r = new MMSRegion(0, 0, 150, 150, 1, MMSRegion.POSITIONING_RELATIVE, "scroll");
        String[][] cases = {{"ring.amr", "audio/amr"}, {"ring.mid", "audio/midi"}, {"ring.wav", "audio/wav"}, {"ring.mp3", "audio/mpeg"}};
        for (String[] c : cases) {
            r.addRington(Files.write(dir.resolve(c[0]), new byte[] {1, 2}).toString(), 5);
        }
        Field mime = MMSFile.class.getDeclaredField("mime");
        mime.setAccessible(true);
        for (int i = 0; i < cases.length; i++) {
            // Files are compared by index, so files() must list them in the order they were added;
            // the file name serves as the failure message.
            assertEquals(cases[i][1], mime.get(r.files().get(i)), cases[i][0]);
        }
    }
}
