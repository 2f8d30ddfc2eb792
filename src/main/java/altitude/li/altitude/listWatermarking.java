/*
 * Activity that shows watermark thumbnails in a grid and returns the tapped index to the activity
 * that started it. onCreate locks portrait, wires the close and collapse buttons, reads the
 * "position" extra and then calls setupGrid, which builds the adapter and highlights cell position
 * + 1. A tap sets result code 1001 with the tapped position and finishes with the close animation.
 * The base class shows a banner in the container found by getBannerViewContainer.
 */
package altitude.li.altitude;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.pauloq.altitude.R;

public class listWatermarking extends com.lafonapps.common.base.BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{
	/**
	 * Index passed by the caller under "position", 0 when absent; setupGrid uses it to choose the
	 * highlighted cell.
	 */
	int position;
	public Context appContext;
	private WatermarkAdapter adapter = null;
	private GridView gridView = null;
	private FrameLayout bannerContainer;

	/**
	 * 24 thumbnails: the first is a mipmap resource and the rest are drawables. The grid position
	 * of a tap is what gets returned.
	 */
	private Integer[] watermarkImages={
			R.mipmap.shuiyin_0,R.drawable.shuiyin_5,R.drawable.shuiyin_15,R.drawable.shuiyin_2,
			R.drawable.shuiyin_3,R.drawable.shuiyin_6,R.drawable.shuiyin_13,R.drawable.shuiyin_14,
			R.drawable.shuiyin_20,R.drawable.shuiyin_21,R.drawable.shuiyin_23, R.drawable.shuiyin_7,
			R.drawable.shuiyin_10,R.drawable.shuiyin_11,R.drawable.shuiyin_16, R.drawable.shuiyin_19,
			R.drawable.shuiyin_1,R.drawable.shuiyin_4,R.drawable.shuiyin_8,R.drawable.shuiyin_9, 
			R.drawable.shuiyin_12,R.drawable.shuiyin_17,R.drawable.shuiyin_18,R.drawable.shuiyin_22 };
	
	/**
	 * Holds 23 entries, the same numbered images in the same order as watermarkImages after its
	 * first entry, so grid position p above 0 lines up with largeImages[p - 1].
	 */
	private Integer[] largeImages={
			R.drawable.datu_5,R.drawable.datu_15,R.drawable.datu_2,R.drawable.datu_3,R.drawable.datu_6,R.drawable.datu_13,R.drawable.datu_14,
			R.drawable.datu_20,R.drawable.datu_21,R.drawable.datu_23, R.drawable.datu_7,R.drawable.datu_10,R.drawable.datu_11,
			R.drawable.datu_16, R.drawable.datu_19,R.drawable.datu_1,R.drawable.datu_4,R.drawable.datu_8,R.drawable.datu_9, R.drawable.datu_12,R.drawable.datu_17,R.drawable.datu_18,R.drawable.datu_22 };

	private void setupGrid() {
		gridView = findViewById(R.id.gridview_listl);
		adapter = new WatermarkAdapter(this, watermarkImages);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("fsdfsd", "fdf");
				// The intent only carries the result back through setResult; it starts nothing
				// here.
				Intent intent=new Intent(appContext,Watermarking.class);
				// Both branches return the tapped index, 0 for the first cell.
				if (position == 0) {
					intent.putExtra("position", 0);
					setResult(1001,intent);
					finish();
					// No enter animation; activity_close plays on exit, and the call has to come
					// right after finish to take effect.
					overridePendingTransition(0,R.anim.activity_close);
				} else {
					intent.putExtra("position", position);
					setResult(1001,intent);
					finish();
					overridePendingTransition(0,R.anim.activity_close);
				}
			}
		});
		// The highlight is offset by one: a caller passing 2 marks grid cell 3, and with no extra
		// cell 1 is marked, not cell 0. notifyDataSetChanged redraws the grid with it.
		adapter.selectedPosition=position+1;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected ViewGroup getBannerViewContainer() {
		// Looked up once and cached for the base class's banner.
		if (bannerContainer == null) {
			bannerContainer=findViewById(R.id.banner_view_containersave);
        }
		return bannerContainer; 
	}

	@Override
	protected boolean shouldShowBannerView() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Collapse and close both finish with the same exit animation.
		case R.id.shouqi:
		case R.id.close:
			finish();
			overridePendingTransition(0,R.anim.activity_close);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below.
		setContentView(R.layout.listwatermarking_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AltitudeConfig.getInstance().setupWindow(this.getWindow());
		Button close=findViewById(R.id.close);
		close.setOnClickListener(this);
		Intent intent=getIntent();
		// Read before setupGrid, which uses it for the highlight.
		position=intent.getIntExtra("position", 0);
		Button collapse=findViewById(R.id.shouqi);
		collapse.setOnClickListener(this);
		collapse.setText(R.string.closes);
		appContext=this.getApplicationContext();
		setupGrid();
	}

}
