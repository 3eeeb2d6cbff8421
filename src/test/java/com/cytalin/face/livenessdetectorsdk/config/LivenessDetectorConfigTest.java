package com.cytalin.face.livenessdetectorsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cytalin.liblivenesscommon.util.LivenessConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LivenessDetectorConfigTest {

    @Test
    public void presetsGiveValidConfigsAndTheirJson() throws Exception {
        LivenessDetectorConfig config = new LivenessDetectorConfig();
        config.validate();
        JSONObject json = new JSONObject(config.toString());
        // Defaults: candidates 53, 1 and 3, three of three actions to pass, 10 s session.
        assertEquals("[53,1,3]", json.getJSONObject("action_generator").getJSONArray("candidate_action_list").toString());
        JSONObject session = json.getJSONObject("session_validator");
        assertEquals(3, session.getInt("min_pass"));
        assertEquals(3, session.getInt("max_actions"));
        assertEquals(10000, session.getInt("timeout_ms"));
        assertEquals(LivenessConstants.MODEL_PATH, json.getJSONObject("facial_action_verifier").getString("model_path"));

        // preset 4 switches to the custom list
        config.applyPreset(4);
        config.validate();
        JSONObject generator = new JSONObject(config.toString()).getJSONObject("action_generator");
        assertEquals("[50]", generator.getJSONArray("action_list").toString());
        assertEquals(0, generator.getJSONArray("candidate_action_list").length());
        assertEquals(1, generator.getInt("total_actions"));
        // and a later candidate preset switches back
        config.applyPreset(1);
        config.validate();
        generator = new JSONObject(config.toString()).getJSONObject("action_generator");
        assertFalse(generator.has("action_list"));
        assertEquals("[53,51,52,1,3]", generator.getJSONArray("candidate_action_list").toString());
        assertEquals(3, generator.getInt("total_actions"));
    }

    /**
     * Only IllegalArgumentException counts. fail throws an AssertionError, which is not an
     * Exception, so it passes through the catch.
     */
    private static void assertInvalid(LivenessDetectorConfig config) {
        try {
            config.validate();
            fail("accepted");
        } catch (Exception e) {
            assertTrue(e instanceof IllegalArgumentException);
        }
    }

    @Test
    public void validateRejectsImpossibleSessions() throws Exception {
        LivenessDetectorConfig config = new LivenessDetectorConfig();
        // maxFail 3 is refused with the other defaults unchanged.
        config.maxFail = 3;
        assertInvalid(config);
        config = new LivenessDetectorConfig();
        // Four passes can never come out of three actions.
        config.minPass = 4;
        assertInvalid(config);
        config = new LivenessDetectorConfig();
        // The bound is exclusive: 100 ms is refused, 101 ms is accepted.
        config.timeoutMs = 100;
        assertInvalid(config);
        config.timeoutMs = 101;
        config.validate();
        // Preset 6 with two actions and one pass needed is refused.
        config.applyPreset(6);
        config.totalActions = 2;
        config.minPass = 1;
        assertInvalid(config);
    }

    @Test
    public void imageProcessParameterChecksItsRanges() {
        // Upper and lower bounds that are accepted: 1.0 for the first float, 0 for the second, and
        // a rotation of 270.
        new ImageProcessParameter(true, 1.0f, 0f, 270);
        // In order: first float at 0, second at 1.0, second negative, rotation not a multiple of
        // 90. The rotation is stored as a float and cast back.
        float[][] bad = {{0f, 0.1f, 0}, {0.8f, 1.0f, 0}, {0.8f, -0.1f, 0}, {0.8f, 0.1f, 45}};
        for (float[] b : bad) {
            try {
                new ImageProcessParameter(false, b[0], b[1], (int) b[2]);
                fail("accepted " + b[0] + " " + b[1] + " " + b[2]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
