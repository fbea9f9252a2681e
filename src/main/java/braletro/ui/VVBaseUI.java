/*
 * Builds a Tangram engine whose virtual-view templates come from the ".out" files in the asset
 * folder vvui/bin, plus any extra views listed in a VVConfig. Template names are registered on the
 * builder first, custom widget builders are added after the engine is built, and only then are
 * template bytes loaded into the engine. Bytes of the bundled asset templates are kept in a static
 * map, keyed by file name without ".out", which isBuiltInView consults. All static state is
 * touched under the class lock.
 */
package braletro.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.fenrivex.reader.XApp;
import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.TangramEngine;
import com.tmall.wireless.vaf.framework.ViewManager;

import braletro.app.VVConfig;
import braletro.app.data.S3_VVView;
import braletro.app.data.VV_PagePath;
import braletro.widget.vvui.ANativeText;
import braletro.widget.vvui.NFixedImage;
import braletro.widget.vvui.NGif;
import braletro.widget.vvui.NGifView;
import braletro.widget.vvui.XNativeImage;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.common.utils.FileHelper;

public final class VVBaseUI implements Serializable {
	private final static List<VV_PagePath> vPageList= new ArrayList<VV_PagePath>();
	/**
	 * Filled only by InitBuiltInVirtualView, so it stays empty until that has run.
	 */
	private final static Map<String, byte[]> vvCacheData = new HashMap<String, byte[]>();
	
	/**
	 * Returns a copy, so callers cannot change the shared static list through it.
	 */
	public synchronized final List<VV_PagePath> getvPageList() {
		return new ArrayList<VV_PagePath>(vPageList);
	}
	
	public final static synchronized boolean isBuiltInView(S3_VVView view) {
		if(view==null) {
			return false;
		}
		// Only bundled asset templates are put in the cache, so a view that comes only from the
		// config gives false here.
		if(vvCacheData.containsKey(view.getPathId())) {
			return true;
		}
		return false;
	}
	
	public final static TangramEngine InitBuiltInVirtualView(Context ctx, VVConfig vConfig) {
		synchronized(VVBaseUI.class) {
			TangramBuilder.InnerBuilder builder = TangramBuilder.newInnerBuilder(ctx);
			
		    builder.registerCell("NGif", NGifView.class);
		    
		    List<String> fileList = new ArrayList<String>();
			AssetManager assetManager = XApp.getInstance().getAssets();
			try {
				// If listing fails, fileList stays empty and only the config views get registered
				// and loaded.
				fileList.addAll(Arrays.asList(assetManager.list("vvui/bin")));
			} catch (IOException e) {
				e.printStackTrace();
			}	    
		    
			List<String> cardList = new ArrayList<>();
			for(String file : fileList) {
				if(file.endsWith(".out")) {
			    	// replace strips every ".out" in the name, so "card.out" registers as "card".
			    	cardList.add(file.replace(".out", ""));
			    	builder.registerVirtualView(file.replace(".out", ""));
				}
			}
			
			if(vConfig!=null) {
				    List<S3_VVView> viewList = vConfig.getExtralViewsList();
				    for(S3_VVView view : viewList) {
				    	builder.registerVirtualView(view.getPathId());
				    }
			}
		    // Names must already be registered on the builder, because build creates the engine
		    // from it.
		    TangramEngine	engine = builder.build();
		    ViewManager vm = engine.getService(ViewManager.class);
		    // custom widget type ids used by the bundled templates
		    vm.getViewFactory().registerBuilder(1032, new NFixedImage.Builder());
		    vm.getViewFactory().registerBuilder(1033, new XNativeImage.Builder());
		    vm.getViewFactory().registerBuilder(1040, new NGif.Builder());
		    vm.getViewFactory().registerBuilder(1043, new ANativeText.Builder());
		    
		    // This second pass needs the built engine, since setVirtualViewTemplate is called on
		    // the engine, not on the builder.
		    for(String file : fileList) {
		    	if(file.endsWith(".out")) {
		    		Log.e("BinaryLoader_TMTEST", file);
					byte[] template = FileHelper.readAssetsFile(XApp.getInstance(), "vvui/bin/" + file);
					vvCacheData.put(file.replace(".out", ""), template);
					engine.setVirtualViewTemplate(template);
					Log.e("BinaryLoader_TMTEST", file + " end");
		    	}
		    }
		    
			if(vConfig!=null) {
					 Map<String, byte[]> vvmap = vConfig.getVvViewCacheData();
					    List<S3_VVView> viewList = vConfig.getExtralViewsList();
					    for(S3_VVView view : viewList) {
					    	// Bytes are looked up by the same path id that was registered on the
					    	// builder above.
					    	engine.setVirtualViewTemplate(vvmap.get(view.getPathId()));
					    }
			}
			return engine;
		}
	}
}
