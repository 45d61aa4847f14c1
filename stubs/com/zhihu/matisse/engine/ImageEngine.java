/*
 * Stand-in for Matisse's image loading engine (see Matisse). The system picker that the stand-in
 * hands on to draws its own pictures, so nothing calls an engine: this is the type the callers pass.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
