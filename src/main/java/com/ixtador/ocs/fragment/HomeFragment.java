/*
 * Builds the home tab from two server lists: an ad banner and a grid of function entries.
 * createHolder fetches both responses and maps their status and result to a page state.
 * createContentView then parses the stored results with Gson and hands them to BannerPresenter and
 * FunctionGridPresenter, so it relies on createHolder having stored both responses first.
 * configureSize fixes the banner height and works out the screen height left for the grid before
 * the grid presenter is built. Callbacks registered per position run, in registration order, each
 * time the fragment resumes.
 */
package com.ixtador.ocs.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtador.ocs.R;
import com.ixtador.ocs.activity.HostActivity;
import com.ixtador.ocs.api.MessageApi;
import com.ixtador.ocs.base.BaseFragment;
import com.ixtador.ocs.bean.AdBannerBean;
import com.ixtador.ocs.bean.FunctionBean;
import com.ixtador.ocs.bean.ResponseBean;
import com.ixtador.ocs.fragment.StatePageView.PageState;
import com.ixtador.ocs.holder.BannerPresenter;
import com.ixtador.ocs.holder.FunctionGridPresenter;
import com.ixtador.ocs.util.AppUtil;
import com.ixtador.ocs.util.LogUtil;
import com.ixtador.ocs.view.AutoSizeGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HomeFragment extends BaseFragment {

	/**
	 * Screen height left below the title view, the bottom radio group, the banner and the status
	 * bar; set by configureSize and passed to FunctionGridPresenter.
	 */
	private int mSurplus_height;
	private ViewPager adPager;
	private AutoSizeGridView function_grid;
	/**
	 * Created on the first registration and null until then, which onResume checks; keys are the
	 * callbacks and values their positions.
	 */
	private LinkedHashMap<ResumeCallback, Integer> resumeCallbacks;
    private ResponseBean adResponse;
    private ResponseBean functionResponse;

	@Override
	protected PageState createHolder() {
        adResponse = MessageApi.fetchIndexRound();
        functionResponse = MessageApi.fetchIndexBlock();
		  
    	// SUCCESS needs status 0 and a non-empty result from both requests; status 0 with either
    	// result empty gives EMPTY, and any other status gives ERROR.
    	if(adResponse.getStatus() == 0 && functionResponse.getStatus() == 0) {
    		if(!TextUtils.isEmpty(adResponse.getResult()) && !TextUtils.isEmpty(functionResponse.getResult())) {
          	  return PageState.SUCCESS;
            } else {
            	return PageState.EMPTY;
            }
    	} else {
    		return PageState.ERROR;
    	}
	}

	@Override
	protected View createContentView() {
        final View root = View.inflate(AppUtil.getAppContext(), R.layout.fragment_oncard, null);
		adPager = (ViewPager) root.findViewById(R.id.pager_ad);
		LinearLayout llPoint = (LinearLayout) root.findViewById(R.id.llayout_point);
		function_grid = (AutoSizeGridView) root.findViewById(R.id.asgv_function);
		function_grid.setFocusable(false);
		
		// Must run before the grid presenter is built, because it sets mSurplus_height, which that
		// constructor receives.
		this.configureSize();
		
		final BannerPresenter bannerPresenter = new BannerPresenter(llPoint, adPager);
		final Gson gson = new Gson();
		
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// AdBannerBean objects rather than plain maps.
		Type listType1 = new TypeToken<ArrayList<AdBannerBean>>(){}.getType();
        final ArrayList<AdBannerBean> list_ad = gson.fromJson(adResponse.getResult(), listType1);
		bannerPresenter.bind(list_ad);	
		
		final FunctionGridPresenter functionGridPresenter = new FunctionGridPresenter(hostActivity, function_grid, mSurplus_height, this);
		
		Type listType2 = new TypeToken<ArrayList<FunctionBean>>(){}.getType();
        final ArrayList<FunctionBean> functionBeans = gson.fromJson(functionResponse.getResult(), listType2);
        functionGridPresenter.bind(functionBeans);
        
        return root;
	}
	
	/**
	 * 配置每个部分的尺寸
	 */
	private void configureSize() {
		
		final WindowManager wm = (WindowManager) AppUtil.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		final int actual_height = wm.getDefaultDisplay().getHeight();
		final int actual_width = wm.getDefaultDisplay().getWidth();
		
		android.view.ViewGroup.LayoutParams params_ad = adPager.getLayoutParams();
		// Banner height is width / 2.25; for a 1080 px wide screen that gives 480 px.
		params_ad.height = (int)(actual_width / 2.25); // 设置广告的高度
		adPager.setLayoutParams(params_ad);
		
		final int height_status = AppUtil.getStatusBarHeight(hostActivity); 
		
		// The host must be a HostActivity, or these casts throw ClassCastException.
		final int height_tiv = ((HostActivity)hostActivity).getTitleView().getLayoutParams().height; 
		final int height_host = ((HostActivity)hostActivity).getRadioGroup().getLayoutParams().height;
		final int height_pager = adPager.getLayoutParams().height;
		// Example: 1920 - 144 - 150 - 480 - 72 = 1074 px left for the grid; height_pager reads
		// back the banner height set above.
		mSurplus_height = actual_height - height_tiv - height_host - height_pager - height_status;
		
		LogUtil.log("height_status:" + height_status + "--height_tiv:" + height_tiv + "--height_host:" + height_host + "--height_pager:" + height_pager + "--mSurplus_height:" + mSurplus_height);
	}
	
	public void registerResumeCallback(ResumeCallback callback, int position) {
		if(null == resumeCallbacks) {
			resumeCallbacks = new LinkedHashMap<ResumeCallback, Integer>();
		}
		// A second callback for a position already in use is dropped; registering the same
		// callback again with a new position replaces its stored position, since the callback is
		// the map key.
		if(!resumeCallbacks.containsValue(position)) { // 同样位置只注册一次
			resumeCallbacks.put(callback, position);
			LogUtil.log("" + position);
		}
	}

	public interface ResumeCallback {
		public void onResumed();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// LinkedHashMap iteration calls the callbacks in the order they were first put.
		if(null != resumeCallbacks) {
			Iterator<Map.Entry<ResumeCallback, Integer>> iterator = resumeCallbacks.entrySet().iterator();
			while(iterator.hasNext()) {
				iterator.next().getKey().onResumed();
			}
		}

		LogUtil.log("onCardFragment,onResume()执行");
	}
}
