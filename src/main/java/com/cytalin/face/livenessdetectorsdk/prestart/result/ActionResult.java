package com.cytalin.face.livenessdetectorsdk.prestart.result;

/**
 * The result of one action of the pre-check; the pre-check reports none (it passes null).
 */
public class ActionResult {
}
