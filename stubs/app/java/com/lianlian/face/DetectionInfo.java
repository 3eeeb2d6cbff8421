/*
 * Stand-in for the face/card SDK's detection result (outside code no registry serves): which edges
 * of the card frame a detector found.
 */
package com.lianlian.face;

public class DetectionInfo {
    public boolean topEdge;
    public boolean bottomEdge;
    public boolean leftEdge;
    public boolean rightEdge;
}
