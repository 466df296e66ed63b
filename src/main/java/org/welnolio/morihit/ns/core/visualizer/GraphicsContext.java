package org.welnolio.morihit.ns.core.visualizer;

/**
 * 描画用のオブジェクトを保持する。
 * 
 * Swing では Graphics、JOGL では GL を保持する。
 */
class GraphicsContext {
    Object obj;

    Object getGC() { return obj; }

    void setGC(Object obj) { this.obj = obj; }

} // class GraphicsContext
