/*
 * Owns one RenderSurface made by an EglFactory: createSurface builds an offscreen surface,
 * makeCurrent binds it to the factory's context, and destroy releases it and clears the handle so
 * createSurface can run again.
 */
package app.gl.config;

import android.annotation.TargetApi;

@TargetApi(17)
public class ManagedSurface extends SurfaceBase{
    public EglFactory factory;
    public RenderSurface surface;

    public ManagedSurface(EglFactory eglHelper) {
        this.factory = eglHelper;
    }

    public void createSurface(int width, int height){
        if(surface!=null&&!surface.isNoSurface()){
            throw new IllegalStateException("surface already created");
        }
        surface = factory.createSurface(width,height);
    }

    public boolean makeCurrent(){
        return factory.makeCurrent(surface);
    }

    public void destroy(){
        factory.destroySurface(surface);
        if(surface!=null){
            surface.clear();
        }
    }

}
