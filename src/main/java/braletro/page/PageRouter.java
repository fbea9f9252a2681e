/*
 * Maps action strings from VirtualView/Tangram click events to handlers that open screens, toggle
 * a book's shelf state or expand a brief. The static block fills the shared actionHandlers map
 * once when the class loads. Each routePage or route overload checks actionSupported first, then
 * calls doAction on the matching handler. Only page-toggling handlers use the TangramEngine; calls
 * without an engine pass null, so those handlers need an engine-bearing caller.
 */
package braletro.page;

import android.text.TextUtils;

import com.aws.bb.hashkey_util;
import com.aws.dao.S3DBMapper;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.BookCityActivity;
import com.fenrivex.ui.BookListActivity;
import com.fenrivex.ui.BookReadActivity;
import com.fenrivex.ui.DoSearchActivity;
import com.fenrivex.ui.ListActivity;
import com.fenrivex.ui.NovelInfoActivity;
import com.fenrivex.ui.ReadIndexActivity;
import com.google.gson.Gson;
import com.tmall.wireless.tangram.TangramEngine;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.vaf.virtualview.event.EventData;

import braletro.app.VVPageActivity;
import braletro.app.VVPageNavData;
import braletro.app.data.VV_PagePath;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lib.common.bean.BookData;
import lib.common.bean.FavBook;
import lib.common.flyer.reader.AppDBHelper;
import lib.common.msg.MessageManager;
import lib.common.msg.XMessage;
import lib.common.utils.ContentUtils;
import lib.common.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PageRouter 
{
    /**
     * Shared by every routing call; the synchronized wrapper guards single get and put calls,
     * while InitRouter also locks the class so a refill happens as one unit.
     */
    static final Map<String, Action> actionHandlers = Collections.synchronizedMap(new HashMap());
    
    static
    {
    	InitRouter();
    };
    
    /**
     * Calling this again replaces each entry with a fresh handler, because put overwrites the
     * value under an existing key.
     */
    public static void InitRouter()
    {
    	synchronized (PageRouter.class) 
    	{
			// This fallback is registered, but actionSupported rejects its key, so none of the
			// routing methods here ever dispatches to it.
			actionHandlers.put("action_open_unkown", new Action() {
				
				@Override
				public boolean doAction(TangramEngine tangramEngine, String action,
						String vaf_action_param)
				{
					ToastUtil.showToast("未支持的操作");
					return true;
				}
			});			
		
			// Toggles shelf membership for the book in the "btn_favbook" cell and needs a non-null
			// engine. If the book is not in the local database it is added; otherwise it is
			// removed. An EventBus message tells shelf screens which change happened.
			actionHandlers.put("action_do_triggle_favbook", new Action()
			{
				@Override
				public boolean doAction(TangramEngine tangramEngine, String action, String vaf_action_param)
				{
					BaseCell item = tangramEngine.findCellById("btn_favbook");
					
					if(item == null)
						return true;
					
					// Stays 0 unless a book was just added, so removal and missing "fullbook" data
					// both end with selected set to "false" and the removal toast.
					int isOnShelf = 0;
					JSONObject obj = item.optJsonObjectParam("fullbook");
					if(obj != null)
					{
		        		String bookId = obj.optString("bookId", null);
		        		FavBook openbook = AppDBHelper.getHelper(XApp.getInstance()).loadFavBookById(bookId);
		        		if(openbook == null)
						{
							// The cell's JSON is parsed back into BookData so createFavBook can
							// build the database row.
							BookData bookData = new Gson().fromJson(obj.toString(), BookData.class);
							if(bookData != null)
							{
								FavBook mineBook = bookData.createFavBook();
								AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateFavBook(mineBook);
								XMessage msg = XMessage.obtain(MessageManager.MSG_FT_UI_SHELF_ADD_OR_UPADATE);
								msg.obj = mineBook;
								EventBus.getDefault().post(msg);	
								isOnShelf = 1;
							}
						}
		        		else
		        		{
							AppDBHelper.getHelper(XApp.getInstance()).deleteFavBookById(bookId);
							XMessage msg = XMessage.obtain(MessageManager.MSG_FT_UI_SHELF_DELETE_BOOK);
							msg.obj = bookId;
							EventBus.getDefault().post(msg);		
		        		}
					}
					
					//更新当前状态
					JSONObject extras = item.extras;
					if(extras != null)
					{
						try {
							// Writing "selected" into extras and then calling update lets the
							// template redraw the button in its new state.
							extras.put("selected", isOnShelf != 0 ? "true":"false");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						ToastUtil.showToast(isOnShelf != 0 ? R.string.ss_hint_add_fav_book_success :
																R.string.ss_hint_rmove_fav_book_success);
						tangramEngine.update(item);						
					}					
					return true;
				}
			});			
			
			actionHandlers.put("action_open_store_home", new Action()
			{
				@Override
				public boolean doAction(TangramEngine tangramEngine, String action,
										String vaf_action_param)
				{
					XApp.getInstance().startActivity(BookCityActivity.Instance(XApp.getInstance()));
					return true;
				}
			});
			
			actionHandlers.put("action_goto_shelf", new Action() {
				
				@Override
				public boolean doAction(TangramEngine tangramEngine, String action,
						String vaf_action_param)
				{
					ToastUtil.showToast(action+" cliked");
					return true;
				}
			});	
			
			
			// The param is a book id. A book already on the local shelf opens with its saved
			// record; otherwise the reader opens by id from its directory.
			actionHandlers.put("action_read_book_shelf", new Action()
			{			
				@Override
				public boolean doAction(TangramEngine tangramEngine, String action,
						String vaf_action_param)
				{
					String extParam = vaf_action_param;
					if(TextUtils.isEmpty(extParam))
					{					
						return true;
					}
					
					//load from local
					FavBook openbook = AppDBHelper.getHelper(XApp.getInstance()).loadFavBookById(extParam);
					if(openbook == null)
						XApp.getInstance().startActivity(BookReadActivity.InstanceForDirectory(XApp.getInstance(), extParam, null));
					else
						XApp.getInstance().startActivity(BookReadActivity.InstanceForShelf(XApp.getInstance(), openbook));	              
					return true;
				}			
			});						
			
			actionHandlers.put("action_open_dir", new Action()
			{
				@Override
				public boolean doAction(TangramEngine tangramEngine, String action,
										String vaf_action_param)
				{
					// An empty id is treated as handled, so the caller still gets true even though
					// nothing opens.
					String extParam = vaf_action_param;
					if(TextUtils.isEmpty(extParam))
					{
						return true;
					}

					XApp.getInstance().startActivity(ReadIndexActivity.Instance(XApp.getInstance(), extParam, null));
					return true;
				}
			});
			
			actionHandlers.put("action_open_search", new Action() {
				
				@Override
				public boolean doAction(TangramEngine tangramEngine, String action,
						String vaf_action_param)
				{
					String extParam = vaf_action_param;
					// A non-empty param is used as a search key and goes straight to the result
					// list; an empty one opens the search input screen.
					if(!TextUtils.isEmpty(extParam))
						XApp.getInstance().startActivity(BookListActivity.InstanceForSearchKey(XApp.getInstance().getApplicationContext(), extParam));
					else
						XApp.getInstance().startActivity(DoSearchActivity.Instance(XApp.getInstance()));
					return true;
				}
			});
			
			actionHandlers.put("action_open_tag", new Action()
			{
				@Override
				public boolean doAction(TangramEngine tangramEngine, String action,
						final String vaf_action_param)
				{
					String extParam = vaf_action_param;
		    		// The tag text serves as both the list title and the input to the hash key,
		    		// and "tagsbook" selects the table.
		    		String book_tagId = hashkey_util.tagbook_hashkey(extParam);
		    		XApp.getInstance().startActivity(BookListActivity.InstanceForHashId(XApp.getInstance().getApplicationContext(), extParam, "tagsbook", book_tagId));
					return true;
				}
			});
			
			actionHandlers.put("action_open_web", new Action()
			{
				@Override
				public boolean doAction(TangramEngine tangramEngine, String action,
						String vaf_action_param)
				{
					return true;
				}
			});

			actionHandlers.put("action_open_list_act", new Action()
			{
				@Override
				public boolean doAction(TangramEngine tangramEngine, String action, String vaf_action_param)
				{
					String extParam = vaf_action_param;

					// The param is JSON such as
					// {"title":"X","load_action":"a","tab_name":"t","page_size":10}; keys that are
					// absent keep the defaults set here.
					String title = null, viewName = null,uidataKey = null, loadAction = null, tabName = null, hashId = null;
					int pageSize = 20;

					try {
						JSONObject configObj = new JSONObject(extParam);
						title = configObj.optString("title", XApp.getInstance().getResources().getString(R.string.app_name));
						loadAction = configObj.optString("load_action", null);
						tabName = configObj.optString("tab_name", null);
						hashId  = configObj.optString("hashId", null);
						
						viewName = configObj.optString("view_name", null);
						uidataKey = configObj.optString("uidata_key", null);
						loadAction = configObj.optString("load_action", null);
						pageSize = configObj.optInt("page_size", 20);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A param that fails to parse, or lacks "load_action", leaves loadAction null,
					// so only a toast is shown.
					if(loadAction == null)
					{
						ToastUtil.showToast(action+" unsupported!");
						return true;
					}
					
					// Book tables open the book list by hash id and ignore the view and paging
					// options; other tables open the generic list with all parsed options.
					if(S3DBMapper.isBookTable(tabName))
					{
						XApp.getInstance().startActivity(BookListActivity.InstanceForHashId(XApp.getInstance(), title, tabName, hashId));
					}
					else
					{
						XApp.getInstance().startActivity(ListActivity.Instance(XApp.getInstance(), title, loadAction, viewName,uidataKey,tabName, hashId, pageSize));
					}
					return true;
				}
			});
			
	    	actionHandlers.put("action_open_vv_page", new Action() 
	    	{
				@Override
				public boolean doAction(TangramEngine tangramEngine, String action, String vaf_action_param) 
				{
					// Expects JSON like
					// {"path_id":{"ver":1,"pathId":"p"},"ui-config":{...},"extral-data":{...}}.
					// Any parse error is caught, leaving pathIdObj null, so the handler quietly
					// returns true.
					String extParam = vaf_action_param;
					JSONObject pathIdObj = null;
					JSONObject uiconfObj = null;
					JSONObject extrlObj = null;
					try {
						JSONObject configObj = new JSONObject(extParam);
						pathIdObj = configObj.optJSONObject("path_id");
						uiconfObj = configObj.optJSONObject("ui-config");
						extrlObj = configObj.optJSONObject("extral-data");
					} catch (Exception e) {
						e.printStackTrace();
					}

					if(pathIdObj == null)
					{
						return true;
					}
					
					VV_PagePath pagePath = new VV_PagePath();
					// A missing "ver" becomes -1, but a missing or empty pathId stops navigation
					// below.
					pagePath.setVer(pathIdObj.optInt("ver", -1));
					pagePath.setPathId(pathIdObj.optString("pathId", null));
					if(TextUtils.isEmpty(pagePath.getPathId()))
					{
						return true;
					}
		    		
					VVPageNavData navBarData = VVPageNavData.newWithUiConfig(uiconfObj);
					XApp.getInstance().startActivity(VVPageActivity.InstanceWithBaseConfig(XApp.getInstance(), pagePath, navBarData,extrlObj));
					
					return true;
				}
	    	});

	    	actionHandlers.put("action_open_bookinfo", new Action()
	    	{
				
				@Override
				public boolean doAction(TangramEngine tangramEngine, String action,
						String vaf_action_param)
				{
					String extParam = vaf_action_param;
					if(!TextUtils.isEmpty(extParam))
					{
						XApp.getInstance().startActivity(NovelInfoActivity.Instance(XApp.getInstance(), extParam));
					}
					return true;
				}
	    	});
	    	
			// Expands or collapses the brief in the "brife_info" cell. The first tap stores
			// "shortbrief" in extras; the next removes it.
			actionHandlers.put("action_do_triggle_brief", new Action()
			{
			    
			    @Override
			    public boolean doAction(TangramEngine tangramEngine, String action, String vaf_action_param)
			    {
			        BaseCell item = tangramEngine.findCellById("brife_info");
			        
					//更新当前状态
					JSONObject extras = item != null ? item.extras : null;
					if(extras != null)
					{
						try {
							//展開交互更新
				            JSONObject dataObj = item.optJsonObjectParam("fullbook");
				            String brief = "";
				            if(dataObj != null)
				            {
				            	brief = dataObj.optString("brief", "");
				            	// The formatted brief is written back into the cell's data on
				            	// every toggle, while shortBrief is built from the text read just
				            	// before formatting.
				            	dataObj.put("brief", ContentUtils.formatParagraph(brief));
				            }
				            String shortBrief = ContentUtils.shortBrief(brief);
				            if(extras.optString("shortbrief", null) == null)
				            {
					            extras.put("shortbrief", shortBrief);
				            }
				            else
				            {
				            	extras.remove("shortbrief");
				            }
				            
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						tangramEngine.update(item);
					}	
			        
			        return true;
			    }
			 });
    	}
    }    

    /**
     * Returns false only for unsupported actions; every registered handler returns true.
     */
    public static boolean routePage(String action) 
    {
    	if(actionSupported(action) == false)
    		return false;
    	
    	return actionHandlers.get(action).doAction(null, action, null);
    }
    
    public static boolean routePage(String action, Object tag) 
    {
    	if(actionSupported(action) == false)
    		return false;
    	
    	Action _action = actionHandlers.get(action);
    	// The tag is passed to the handler as its toString text, so any object that prints the
    	// expected id or JSON works.
    	if(tag != null)
    		return _action.doAction(null, action, tag.toString());
    	else
    		return _action.doAction(null, action, null);    			
    }    
    
	public static boolean routePage(TangramEngine tangramEngine, EventData tag)
	{
		// A missing event counts as handled and returns true, unlike an unsupported action, which
		// returns false.
		if(tag == null)
		{
			return true;
		}
		
		// This is the only public overload that hands the engine to handlers, so the favbook and
		// brief toggles work only through it.
		String action = tag.mVB.getAction();
    	if(actionSupported(action) == false)
    		return false;
    	
    	Action _action = actionHandlers.get(action);
    	return _action.doAction(tangramEngine, action, tag.mVB.getActionParam());
	}
	
    private static boolean routePage(TangramEngine tangramEngine, String action, String vaf_action_param) 
    {
    	if(actionSupported(action) == false)
    		return false;
    	
    	Action _action = actionHandlers.get(action);
    	return _action.doAction(tangramEngine, action, vaf_action_param);    	
    }    
    
    
    private static boolean actionSupported(String action) 
    {
    	// Null, the fallback key and unregistered keys all return false, so callers can tell
    	// unhandled events apart from handled ones.
    	return (action != null && !action.equals("action_open_unkown") && actionHandlers.containsKey(action));
    }       
    
    /**
     * Same dispatch as routePage with a string param but no engine, so engine-using handlers
     * cannot run through it.
     */
    private static boolean route(String action, String param) 
    {
    	if(actionSupported(action) == false)
    		return false;
    	
    	Action _action = actionHandlers.get(action);
        return _action.doAction(null, action,param);
    }    
}
