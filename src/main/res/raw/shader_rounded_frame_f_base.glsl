// GLSL source read by GlRoundRectDrawer; the GL renderer is a stand-in here
