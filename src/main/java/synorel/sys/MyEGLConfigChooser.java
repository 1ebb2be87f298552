/*
 * Picks the EGL framebuffer configuration for a GLSurfaceView: the first config the display offers
 * with at least the listed color, depth and stencil sizes that can also render OpenGL ES 2.
 */
package synorel.sys;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class MyEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
	private static int EGL_OPENGL_ES2_BIT = 4;
	private static int[] configAttribs = new int[]{
		EGL10.EGL_RED_SIZE, 4,
		EGL10.EGL_GREEN_SIZE, 4,
		EGL10.EGL_BLUE_SIZE, 4,
		EGL10.EGL_DEPTH_SIZE, 16,
		EGL10.EGL_STENCIL_SIZE, 8,
		EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, // OpenGL 2.0使用
		EGL10.EGL_NONE
	};

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

		int[] num_config = new int[10];
		EGLConfig[] eglConfigs = new EGLConfig[1];

		// Asks for at most one match; the number found is written into num_config[0].
		egl.eglChooseConfig(display, configAttribs, eglConfigs, 1, num_config);

		if (num_config[0] <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}

		return eglConfigs[0];
	}
}
