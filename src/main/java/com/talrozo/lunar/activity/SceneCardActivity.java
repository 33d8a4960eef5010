/*
 * Loads groups of scene cards, shows them as a horizontal card list and opens a pager of large
 * cards that plays each card's music. checkCard fetches the card JSON with uid and code, or reads
 * the copy cached under "cardlist" when offline or when the request fails. parseJson fills lists
 * and posts message 0, and mHandler then binds the views, starts music downloads and attaches the
 * list adapter. The radio group sets groupIndex to choose a group. A tapped card opens
 * MyPagerAdapter, which reads lists, groupIndex, mLocked and the header views and drives the
 * shared mediaPlayer. While music plays, startPlayAnim's Timer posts messages 2 and 3 so the pulse
 * rings are animated on the main thread.
 */
package com.talrozo.lunar.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.application.MyApplication;
import com.talrozo.lunar.bean.SceneCard;
import com.talrozo.lunar.fragment.DreamFragment;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.ByteArrayUtils;
import com.talrozo.lunar.utils.CommonUtil;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.talrozo.lunar.widget.LazyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, radio and page-change listener, and all three page-change
 * callbacks are empty.
 */
public class SceneCardActivity extends Activity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, LazyViewPager.OnPageChangeListener {

    private ImageView iv_back_menu, iv_dream_icon;
    /**
     * Static and assigned in initView, so it holds the list view of the instance that most
     * recently handled message 0.
     */
    public static RecyclerView rv_sm_card;
    private RecycleViewAdapter adapter;
    private ImageView iv_card_icon, iv_head_play_status;
    private RadioButton rb_nature_icon, rb_relax_icon;
    private TextView tv_nature_desc, tv_relax_desc, tv_card_desc, tv_card_desc_en;
    private RelativeLayout rl_big_card;
    private LazyViewPager vp_big_card;
    private MyPagerAdapter viewpageradapter;
    private View view_anim, view_anim2;
    private MediaPlayer mediaPlayer;
    /**
     * A single HttpUtils serves both the card-list request and every music download.
     */
    private HttpUtils conn=new HttpUtils();
    /**
     * Card groups in server order. parseJson appends to this list and never clears it, and
     * initNatureLayout and initRelaxLayout read indices 0 and 1 directly when it is not empty.
     */
    private List<SceneCard> lists=new ArrayList<SceneCard>();
    /**
     * True from startPlayAnim until stopPlayAnim. Callers test it before starting, so at most one
     * pulse Timer is started through these checks.
     */
    private boolean isPlayAnim=false;
    /**
     * Pulse timer for the rings, separate from the sleep timer held by MyPagerAdapter.
     */
    private Timer timer;
    private int groupIndex=0;
    private PopupWindow cardPopwindow;
    /**
     * Unlock level taken from the response's "locked" value. A card whose own locked value is
     * greater than this is shown as locked and does not play.
     */
    public static int mLocked;
    /**
     * Set in onCreate. The static addFragment and replaceFragment use it, so they depend on
     * onCreate having run.
     */
    private static FragmentManager manager;
    /**
     * Intent flags saved in onCreate. initView shows the check-card popup when they equal 5 or 6.
     */
    private int flag;
    /**
     * Head icons are indexed by card position. natureHeadIcons is used for group 0 and
     * relaxHeadIcons for the other groups.
     */
    private int[] natureHeadIcons={R.drawable.card_hypnotize_head,R.drawable.card_relaxation_head,R.drawable.card_relaxation_head};
    /**
     * Six relax head icons. A card at position 5 or later gets the last one.
     */
    private int[] relaxHeadIcons={R.drawable.iphone_sea_head,R.drawable.iphone_forest_head,R.drawable.iphone_rain_head,
			   R.drawable.iphone_read_head,R.drawable.iphone_forest_head,R.drawable.iphone_null_head};
    /**
     * Parent of the small-card list, and also the container that fragments are added to or
     * replaced in.
     */
    private RelativeLayout rl_card_list;

    /**
     * uid and code are read from preferences when the activity object is constructed, and
     * checkCard sends them as query parameters.
     */
    String uid= SharedPreferencesUtils.getString(this, "uid", "");
    String code= SharedPreferencesUtils.getString(this,"code", "");
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread. Timer tasks and the parse step can therefore post here to touch views.
     * The messages are: 0 data ready, 1 select the nature tab, 2 and 3 the two pulse rings.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //网络可用时下载卡片音乐
                    if(CommonUtil.isNetworkAvailable(SceneCardActivity.this)==1){
                        downLoadMusic();
                    }
                    // initView reads lists.get(groupIndex), so it only runs from here, after parsing has
                    // filled lists.
                    initView();
                    // parseJson posts 0 whenever the status is "1", so data can be an empty array.
                    // The list adapter is then left unset.
                    if(lists.size()!=0){
                        LogClass.d("list集合所有个数",lists.toString());
                        // A new adapter is created each time message 0 is handled, and it shares
                        // the lists object itself.
                        adapter=new RecycleViewAdapter(lists,SceneCardActivity.this);
                        rv_sm_card.setAdapter(adapter);
                        adapter.setOnItemClickListener(new RecycleViewAdapter .OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                LogClass.d("-----item点击事件---"+position);
                                // position is an index inside the group currently chosen by
                                // groupIndex.
                                showBigCard(position);
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        });
                    }else{
                        LogClass.d("list 个数为null");
                    }
                    break;
                case 1:
                    // Checking the button fires onCheckedChanged, which does the group switch.
                    rb_nature_icon.setChecked(true);
                    break;
                case 2:
                    //这是放大动画1
                    LogClass.d("播放了动画1");
                    // Ring 1 fades from 1 to 0 and grows to 1.56 times over 2000 ms. That equals
                    // the Timer period, so each pulse ends as the next one starts.
                    ObjectAnimator.ofFloat(view_anim, "alpha", 1, 0).setDuration(2000).start();
                    ObjectAnimator.ofFloat(view_anim, View.SCALE_X, 1, 1.56f).setDuration(2000).start();
                    ObjectAnimator.ofFloat(view_anim, View.SCALE_Y, 1, 1.56f).setDuration(2000).start();
                    break;
                case 3:
                    //这是放大动画2
                    LogClass.d("播放了动画2");
                    // Ring 2 runs the same animation, posted 1000 ms after ring 1, so the two
                    // rings alternate half a period apart.
                    ObjectAnimator.ofFloat(view_anim2, "alpha", 1, 0).setDuration(2000).start();
                    ObjectAnimator.ofFloat(view_anim2, View.SCALE_X, 1, 1.56f).setDuration(2000).start();
                    ObjectAnimator.ofFloat(view_anim2, View.SCALE_Y, 1, 1.56f).setDuration(2000).start();
                    break;

                default:
                    break;
            }
        }
    };
    //下载尚未下载过的卡片音乐
    private void downLoadMusic(){
        // Walks every card of every group. For a music path "a/b/rain.mp3", the text after the
        // last '/' is "rain.mp3". That name is both the file name in the app's external files
        // directory and the preference key that marks it as downloaded.
        for (SceneCard sc:lists) {
            for(SceneCard.Card cd:sc.getCards()){
                String music_file = cd.getMusic_file();
                String music_name=getExternalFilesDir(null).getAbsolutePath()+"/"+music_file.substring(music_file.lastIndexOf("/")+1);
                Boolean isDown= SharedPreferencesUtils.getBoolean(this, music_file.substring(music_file.lastIndexOf("/")+1), false);
                // Only files not yet marked are fetched, so a file that was marked earlier is
                // never downloaded again here.
                if(!isDown){
                    LogClass.d(music_name+"音乐的地址");
                    // Asynchronous, so several downloads can be running at once. music_file is
                    // captured by the callback.
                    conn.download(music_file, music_name,new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // The flag is set only on success. After a failure it stays false, and
                            // the download is tried again the next time message 0 is handled.
                            SharedPreferencesUtils.saveBoolean(SceneCardActivity.this,music_file.substring(music_file.lastIndexOf("/")+1),true);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });
                }
            }
        }
    }
    /**
     * position is the tapped card's index within the group selected by groupIndex. The pager is rebuilt
     * for that group and opens at that card.
     */
    private void showBigCard(int position){
        //展示出整套卡片viewpager给用户
        rl_big_card.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the list keeps its layout space while the big card is
        // shown.
        rl_card_list.setVisibility(View.INVISIBLE);
        if(viewpageradapter!=null){
            // Cancels the old pager's sleep timer so that a pause it scheduled cannot fire after
            // the new pager replaces it.
            viewpageradapter.timer.cancel();
        }
        // A fresh adapter is built on every tap, so its pages, timer and panel flags start over
        // each time.
        viewpageradapter=new MyPagerAdapter(this,lists);
        // The group index must be set before setAdapter, because getCount reads the card group it
        // chooses.
        viewpageradapter.setGroupIndex(groupIndex);
        vp_big_card.setAdapter(viewpageradapter);
        //点击哪个跳到哪个
        vp_big_card.setCurrentItem(position);
        vp_big_card.setOnPageChangeListener(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_card);
        // This only starts the load. Views are bound later, when message 0 runs, so view fields
        // stay null until then.
        checkCard();
        flag = getIntent().getFlags();
        manager = getFragmentManager();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics resume and pause are paired with the activity's own lifecycle calls.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped and released before the reference is cleared, and the pulse timer
        // is cancelled if it is running, as is the big card's sleep timer.
        if(viewpageradapter!=null){
            viewpageradapter.timer.cancel();
        }
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        if(isPlayAnim){
            stopPlayAnim();
        }
    }
    /**
     * Binds the layout views and listeners. It runs each time message 0 is handled, and lists must
     * already be filled for the description texts.
     */
    private void initView() {
        view_anim=findViewById(R.id.view_anim);
        view_anim2=findViewById(R.id.view_anim2);
        iv_back_menu=findViewById(R.id.iv_back_menu);
        iv_dream_icon=findViewById(R.id.iv_dream_icon);
        iv_head_play_status=findViewById(R.id.iv_head_play_status);
        iv_card_icon=findViewById(R.id.iv_card_icon);
        RadioGroup rg_scene_change=findViewById(R.id.rg_scene_change);
        rl_card_list=findViewById(R.id.rl_card_list);
        rb_nature_icon=findViewById(R.id.rb_nature_icon);
        rb_relax_icon=findViewById(R.id.rb_relax_icon);
        tv_nature_desc=findViewById(R.id.tv_nature_desc);
        tv_relax_desc=findViewById(R.id.tv_relax_desc);
        tv_card_desc=findViewById(R.id.tv_card_desc);
        tv_card_desc_en=findViewById(R.id.tv_card_desc_en);
        rv_sm_card=findViewById(R.id.rv_sm_card);
        rl_big_card=findViewById(R.id.rl_big_card);
        vp_big_card=findViewById(R.id.vp_big_card);
        iv_back_menu.setOnClickListener(this);
        iv_dream_icon.setOnClickListener(this);
        iv_head_play_status.setOnClickListener(this);
        rg_scene_change.setOnCheckedChangeListener(this);
        if(lists.size()!=0){
            // The header and nature description show the current group's description and name.
            // Message 1 overwrites the header soon after through initNatureLayout.
            tv_card_desc.setText(lists.get(groupIndex).getDescription());
            tv_card_desc_en.setText(lists.get(groupIndex).getName());
            tv_nature_desc.setText(lists.get(groupIndex).getDescription());
        }

        if(flag==5||flag==6){
            View view=View.inflate(this, R.layout.popwindow_check_card, null);
            Button bt_pop_card_ok=view.findViewById(R.id.bt_pop_card_ok);
            bt_pop_card_ok.setOnClickListener(this);
            // cardPopwindow is assigned only here, and the popup's OK button dismisses it through
            // onClick.
            cardPopwindow = CommonUtil.showPopupWindow(this, view,true);
        }
        // The delay lets the view settle before nature is checked. Checking it goes through
        // onCheckedChanged, which sets groupIndex to 0 and refreshes the adapter.
        mHandler.sendEmptyMessageDelayed(1, 500);
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter's contents
        // change.
        rv_sm_card.setHasFixedSize(true);
        // 设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // 设置为横向滑动，默认为竖着的
         linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_sm_card.setLayoutManager(linearLayoutManager);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_menu:
                this.finish();
                break;
            case R.id.iv_dream_icon:
                MobclickAgent.onEvent(this,"Oneiromancy");
                // The dream fragment replaces the contents of rl_card_list and is pushed on the
                // back stack. The small-card list is then hidden with GONE.
                replaceFragment(new DreamFragment(),"dreamFragment");
                rv_sm_card.setVisibility(View.GONE);
                break;
            case R.id.iv_head_play_status:
                // Toggles the shared player and keeps the head icon and the pulse rings in step
                // with it. When mediaPlayer is null, nothing happens.
                if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
                    iv_head_play_status.setBackgroundResource(R.drawable.iphone_head_pause);
                    MobclickAgent.onEvent(this,"CardMusicPause");
                    mediaPlayer.pause();
                    if(isPlayAnim){
                        stopPlayAnim();
                    }
                }else if(mediaPlayer!=null){
                    iv_head_play_status.setBackgroundResource(R.drawable.iphone_head_play);
                    MobclickAgent.onEvent(this,"CardMusicPlay");
                    mediaPlayer.start();
                    if(!isPlayAnim){
                        startPlayAnim();
                    }
                }
                break;
            case R.id.bt_pop_card_ok:
                cardPopwindow.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_nature_icon:
                // Plays the slide-back animation and restores the nature header before the index
                // and list are refreshed.
                changeRelaxStatus(false);
                initNatureLayout();
                // groupIndex indexes lists. 0 is the nature group and 1 is the relax group, and the
                // adapter uses it to mark the chosen group.
                groupIndex=0;
                if(adapter!=null){
                    adapter.setGroupIndex(groupIndex);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.rb_relax_icon:
                changeRelaxStatus(true);
                // For relax, groupIndex is set on the adapter before initRelaxLayout runs, and the
                // list is redrawn only after the header changes.
                groupIndex=1;
                if(adapter!=null){
                    adapter.setGroupIndex(groupIndex);
                }
                initRelaxLayout();
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }
    /**
     * true plays the slide toward relax and false plays the exact reverse.
     */
    private void changeRelaxStatus(boolean isChecked){
        if(isChecked){
            playAnimRelax();
        }else{
            stopAnimRelax();
        }
    }
    public void startPlayAnim(){
        // Both tasks share one Timer with a 2000 ms period. Message 2 is posted at 0, 2000, 4000
        // ms and message 3 at 1000, 3000, 5000 ms. The tasks run on the Timer's thread, so they
        // post to mHandler instead of animating views.
        timer=new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                LogClass.d("发送空消息2");
                mHandler.sendEmptyMessage(2);
            }
        }, 0,2000);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                LogClass.d("发送空消息3");
                mHandler.sendEmptyMessage(3);
            }
        }, 1000,2000);
        isPlayAnim=true;
    }
    public void stopPlayAnim(){
        // A cancelled Timer cannot schedule again, so it is dropped. The next startPlayAnim
        // creates a new one.
        if(timer!=null){
            timer.cancel();
        }
        timer=null;
        isPlayAnim=false;
    }

    private void initRelaxLayout() {
        if(lists.size()!=0){
            // Relax always reads index 1. When the list is empty, fixed Chinese and English labels
            // are shown instead.
            tv_card_desc.setText(lists.get(1).getDescription());
            tv_card_desc_en.setText(lists.get(1).getName());
        }else{
            tv_card_desc.setText("情境");
            tv_card_desc_en.setText("SITUATION");
        }
        // The relax head icon replaces any card head icon set by the pager.
        iv_card_icon.setBackgroundResource(R.drawable.iphone_relax_head);
    }
    private void initNatureLayout() {
        if(lists.size()!=0){
            // Nature always reads index 0, with its own fixed labels when the list is empty.
            tv_card_desc.setText(lists.get(0).getDescription());
            tv_card_desc_en.setText(lists.get(0).getName());
        }else{
            tv_card_desc.setText("助眠");
            tv_card_desc_en.setText("SLEEPING");
        }
        iv_card_icon.setBackgroundResource(R.drawable.iphone_nature_head);
    }
    private void playAnimRelax(){
        // Over 500 ms the relax button moves from 20 to -60 px, the nature text slides left by 100
        // px and fades out, and the relax text slides from -70 to -20 px and fades in.
        ObjectAnimator.ofFloat(rb_relax_icon, "translationX", 20f,-60f).setDuration(500).start();
        ObjectAnimator.ofFloat(tv_nature_desc, "translationX", 0f,-100f).setDuration(500).start();
        ObjectAnimator.ofFloat(tv_nature_desc, "alpha", 1,0).setDuration(500).start();
        ObjectAnimator.ofFloat(tv_relax_desc, "translationX", -70f,-20f).setDuration(500).start();
        ObjectAnimator.ofFloat(tv_relax_desc, "alpha", 0,1).setDuration(500).start();
    }

    private void stopAnimRelax(){
        // Runs each value of playAnimRelax backwards, from its end point to its start point, over
        // the same 500 ms.
        ObjectAnimator.ofFloat(rb_relax_icon, "translationX", -60f,20f).setDuration(500).start();
        ObjectAnimator.ofFloat(tv_nature_desc, "translationX", -100f,0f).setDuration(500).start();
        ObjectAnimator.ofFloat(tv_nature_desc, "alpha", 0,1).setDuration(500).start();
        ObjectAnimator.ofFloat(tv_relax_desc, "translationX", -20,-70f).setDuration(500).start();
        ObjectAnimator.ofFloat(tv_relax_desc, "alpha",1,0).setDuration(500).start();
    }

    /**
     * 检查卡片数据
     */
    private void checkCard(){
        LogClass.d(Url.URL_CARD_LIST+"?uid="+uid);
        // A return of 0 is treated as offline, and only the cached "cardlist" JSON is used. If no
        // JSON is cached, a toast is shown and message 0 is never posted.
        if(CommonUtil.isNetworkAvailable(this)==0){
            String cardlist = SharedPreferencesUtils.getString(this, "cardlist", "");
            if(TextUtils.isEmpty(cardlist)){
                Toast.makeText(SceneCardActivity.this, "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
            }else{
                parseJson(cardlist);
            }
        }else{
            // The query sends uid, code and type=1.
            conn.send(HttpRequest.HttpMethod.GET, Url.URL_CARD_LIST+"?uid="+uid+"&code="+code+"&type=1",new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result=responseInfo.result;
                    // The raw response is cached before it is parsed, so the next offline start
                    // can parse the same text.
                    SharedPreferencesUtils.saveString(SceneCardActivity.this, "cardlist", result);
                    LogClass.d(result);
                    parseJson(result);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed request falls back to the cached JSON in the same way as the
                    // offline branch.
                    String cardlist = SharedPreferencesUtils.getString(SceneCardActivity.this, "cardlist", "");
                    if(TextUtils.isEmpty(cardlist)){
                        Toast.makeText(SceneCardActivity.this, "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
                    }else{
                        parseJson(cardlist);
                    }
                }
            });
        }
    }

    /**
     * 解析json
     */
    private void parseJson(String result) {
        // Expected shape: status, notice, locked, total_count and a data array of groups, each
        // with id, name, description, image, create_time and a cards array. getString, getInt and
        // getJSONArray throw on a missing key. The catch then ends the parse, keeps any groups
        // already appended and posts no message 0.
        try {
            JSONObject obj=new JSONObject(result);
            String status=obj.getString("status");
            String notice=obj.getString("notice");
            // Only status "1" is treated as success. Any other status shows the server's notice
            // text in a toast.
            if(TextUtils.equals(status,"1")){
                // Stored in a static field, so it is read by later instances until a new response
                // overwrites it.
                mLocked=obj.getInt("locked");
                obj.getString("total_count");
                JSONArray data= obj.getJSONArray("data");
                //将数据全部存入lists集合中
                for (int i = 0; i < data.length(); i++) {
                    SceneCard sceneCard=new SceneCard();
                    JSONObject groupJson=data.getJSONObject(i);
                    String id=groupJson.getString("id");
                    String name=groupJson.getString("name");
                    String description=groupJson.getString("description");
                    String image=groupJson.getString("image");
                    String create_time=groupJson.getString("create_time");
                    JSONArray cards=groupJson.getJSONArray("cards");
                    sceneCard.setId(id);
                    sceneCard.setName(name);
                    sceneCard.setDescription(description);
                    sceneCard.setImage(image);
                    sceneCard.setCreate_time(create_time);
                    if(cards!=null){
                        for (int j = 0; j < cards.length(); j++) {
                            // Card is an inner class of SceneCard, so each card is created through
                            // its group instance.
                            SceneCard.Card card=sceneCard.new Card();
                            JSONObject cardJson=cards.getJSONObject(j);
                            String card_id=cardJson.getString("id");
                            String card_name=cardJson.getString("name");
                            String en_name=cardJson.getString("en_name");
                            String author=cardJson.getString("author");
                            String color=cardJson.getString("color");
                            String lg_rgb=cardJson.getString("lg_rgb");
                            String lg_image=cardJson.getString("lg_image");
                            String sm_image=cardJson.getString("sm_image");
                            String lg_desc_image=cardJson.getString("lg_desc_image");
                            String sm_desc_image=cardJson.getString("sm_desc_image");
                            String music_file=cardJson.getString("music_file");
                            String category=cardJson.getString("category");
                            String keywords=cardJson.getString("keywords");
                            String mood=cardJson.getString("mood");
                            String count=cardJson.getString("count");
                            String fav_count=cardJson.getString("fav_count");
                            // locked is the only card field read as an int, because the pager
                            // compares it with mLocked.
                            int card_locked=cardJson.getInt("locked");
                            String card_create_time=cardJson.getString("create_time");
                            String music_author=cardJson.getString("music_author");
                            String music_type=cardJson.getString("music_type");
                            String music_publisher=cardJson.getString("music_publisher");
                            String music_publish_date=cardJson.getString("music_publish_date");
                            String card_description=cardJson.getString("description");
                            String command=cardJson.getString("command");
                            String explain=cardJson.getString("explain");
                            String favored=cardJson.getString("favored");
                            card.setId(card_id);
                            card.setName(card_name);
                            card.setEn_name(en_name);
                            card.setAuthor(author);
                            card.setColor(color);
                            card.setLg_rgb(lg_rgb);
                            card.setLg_image(lg_image);
                            card.setSm_image(sm_image);
                            card.setLg_desc_image(lg_desc_image);
                            card.setSm_desc_image(sm_desc_image);
                            card.setMusic_file(music_file);
                            card.setCategory(category);
                            card.setKeywords(keywords);
                            card.setMood(mood);
                            card.setCount(count);
                            card.setFav_count(fav_count);
                            card.setLocked(card_locked);
                            card.setCreate_time(card_create_time);
                            card.setMusic_author(music_author);
                            card.setMusic_type(music_type);
                            card.setMusic_publisher(music_publisher);
                            card.setMusic_publish_date(music_publish_date);
                            card.setDescription(card_description);
                            card.setCommand(command);
                            card.setExplain(explain);
                            card.setFavored(favored);
                            // The card is added to the list returned by getCards, so that getter
                            // must return the group's own list.
                            sceneCard.getCards().add(card);
                        }
                    }
                    lists.add(sceneCard);
                }
                // View setup is handed to mHandler, so it runs only after every group has been
                // parsed.
                mHandler.sendEmptyMessage(0);
            }else{
                Toast.makeText(this, notice, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A malformed response is only logged. No toast is shown and the view is not built.
            e.printStackTrace();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Pager adapter with one page per card of the group chosen at construction. instantiateItem
     * inflates a page and initView fills it. initView starts the card's music on the activity's
     * mediaPlayer, sends the card's light command and updates the activity's header views. The
     * widget fields are overwritten on every page built, so onClick acts on the most recently
     * built page.
     */
    class MyPagerAdapter extends PagerAdapter implements View.OnClickListener {

        /**
         * The adapter's own copy of the group index, set once by showBigCard. Later tab changes do
         * not affect a pager that is already open.
         */
        private int groupIndex;
        /**
         * Read once when the adapter is created. The light is only used when this value is
         * non-empty and does not parse to 0.
         */
        String device_id= SharedPreferencesUtils.getString(SceneCardActivity.this, "device_id", "");
        public void setGroupIndex(int groupIndex){
            this.groupIndex=groupIndex;
        }
        /**
         * Built pages keyed by position, so that destroyItem can remove the matching view.
         */
        private Map<Integer, View> map;
        private LayoutInflater inflater;
        private List<SceneCard> lists;
        private Context context;
        private LinearLayout ll_play_times,ll_card_content,ll_music_msg,ll_text_sea_and,ll_card_conn;
        private ImageView iv_add,iv_play_time;
        private CheckBox cb_play_pause;
        /**
         * These two flags record whether the music-info panel and the timer list are open. The
         * toggles read them to choose between opening and closing.
         */
        private boolean isMusicMsgOpen=false;//音乐信息面板是否已展开
        private boolean isPlayTimesOpen=false;//定时列表是否已展开
        private View popwindow_hypnosis;
        /**
         * Sleep timer. Each timer choice cancels it and replaces it with a new Timer.
         */
        private Timer timer = new Timer();
        private PopupWindow popupWindow;
        private TextView tv_play_desc,tv_play_status;
        public MyPagerAdapter(Context context,List<SceneCard> lists) {
            map=new HashMap<Integer, View>();
            this.lists=lists;
            this.context=context;
            inflater=LayoutInflater.from(context);
        }
        /**
         * Public because initView reads it through viewpageradapter for the zoom animation.
         */
        public RelativeLayout iv_sea_card_bg;
        @Override
        public int getCount() {
            // The page count is the number of cards in the group chosen by groupIndex, and position is a
            // card index within that group.
            return lists.get(groupIndex).getCards().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so identity is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(map.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Inflated without a parent, then added to the container below and returned as the
            // page key.
            View view=inflater.inflate(R.layout.item_viewpager_card, null);
            map.put(position, view);
            LogClass.d("viewpager 初始化item");
            initView(view,position);
            container.addView(view);
            return view;
        }
        private TextView tv_seatext,tv_seaeng,tv_song_desc,tv_lauch_desc,tv_type_desc,tv_first_time;
        private void initView(final View view, final int position) {
            iv_sea_card_bg=view.findViewById(R.id.iv_sea_card_bg);
            // The same directory downLoadMusic writes to. It is also passed to BitmapUtils as its
            // cache location.
            String path =context.getExternalFilesDir(null).getAbsolutePath()+"/";
            BitmapUtils bitmapUtils=new BitmapUtils(context, path);
            LogClass.d("大图"+position+"地址为："+lists.get(groupIndex).getCards().get(position).getLg_image());
            LogClass.d("path为："+path);
            ll_play_times=view.findViewById(R.id.ll_play_times);
            ll_card_content=view.findViewById(R.id.ll_card_content);
            ll_music_msg=view.findViewById(R.id.ll_music_msg);
            ll_text_sea_and=view.findViewById(R.id.ll_text_sea_and);
            ll_card_conn=view.findViewById(R.id.ll_card_conn);
            tv_seatext=view.findViewById(R.id.tv_seatext);
            tv_seaeng=view.findViewById(R.id.tv_seaeng);
            tv_song_desc=view.findViewById(R.id.tv_song_desc);
            tv_lauch_desc=view.findViewById(R.id.tv_lauch_desc);
            tv_type_desc=view.findViewById(R.id.tv_type_desc);
            tv_first_time=view.findViewById(R.id.tv_first_time);
            tv_play_desc=view.findViewById(R.id.tv_play_desc);
            cb_play_pause=view.findViewById(R.id.cb_play_pause);
            iv_play_time=view.findViewById(R.id.iv_play_time);
            ImageView iv_15min=view.findViewById(R.id.iv_15min);
            ImageView iv_30min=view.findViewById(R.id.iv_30min);
            ImageView iv_45min=view.findViewById(R.id.iv_45min);
            ImageView iv_60min=view.findViewById(R.id.iv_60min);
            ImageView iv_maxmin=view.findViewById(R.id.iv_maxmin);
            ImageView iv_exit_card=view.findViewById(R.id.iv_exit_card);
            iv_add=view.findViewById(R.id.iv_add);
            tv_play_status=view.findViewById(R.id.tv_play_status);
            // Starts checked. The state is corrected below once the player is known.
            cb_play_pause.setChecked(true);
            if(groupIndex==0){
                // The preference defaults to true and is cleared before the tip is shown, so the
                // yellow tip appears once for group 0 and not again.
                boolean firstcard = SharedPreferencesUtils.getBoolean(SceneCardActivity.this, "firstcard", true);
                if(firstcard){
                    SharedPreferencesUtils.saveBoolean(SceneCardActivity.this,"firstcard",false);
                    View popwindow_yello_cardmsg = View.inflate(SceneCardActivity.this, R.layout.popwindow_yello_cardmsg, null);
                    CommonUtil.showPopupWindow(SceneCardActivity.this,popwindow_yello_cardmsg,true);
                }
            }
            // Example: with mLocked 1, a card with locked 2 shows the locked image, hides all four
            // panels and does not play. A card with locked 1 goes on to the next branch.
            if(lists.get(groupIndex).getCards().get(position).getLocked()>mLocked){
                iv_sea_card_bg.setBackgroundResource(R.drawable.iphone_locked);
                ll_text_sea_and.setVisibility(View.GONE);
                ll_music_msg.setVisibility(View.GONE);
                ll_card_content.setVisibility(View.GONE);
                ll_play_times.setVisibility(View.GONE);
            }else if(lists.get(groupIndex).getCards().get(position).getLocked()<=mLocked){
                bitmapUtils.display(iv_sea_card_bg, lists.get(groupIndex).getCards().get(position).getLg_image());
                ll_text_sea_and.setVisibility(View.VISIBLE);
                ll_card_content.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the space for the timer list and info panel, which the buttons
                // reveal later.
                ll_play_times.setVisibility(View.INVISIBLE);
                ll_music_msg.setVisibility(View.INVISIBLE);

                //在这里设置灯光播放颜色
                if(!TextUtils.isEmpty(device_id)&&Long.parseLong(device_id)!=0){
                    // The card's command hex string is converted to bytes and sent to the device.
                    MyApplication.light.sendCardLight(Long.parseLong(device_id), ByteArrayUtils.hexStr2ByteArray(lists.get(groupIndex).getCards().get(position).getCommand()));
                }
                String music_file=lists.get(groupIndex).getCards().get(position).getMusic_file();
                Boolean isDown = SharedPreferencesUtils.getBoolean(context, music_file.substring(music_file.lastIndexOf("/") + 1), false);
                // Playback is set up only for a file recorded as downloaded. Otherwise the player,
                // head icon and pulse keep whatever state they had.
                if(isDown){
                    // The previous player is released before mediaPlayer is pointed at the new
                    // card's file.
                    if(mediaPlayer!=null){
                        mediaPlayer.release();
                    }
                    Uri uri= Uri.parse("file://"+path+music_file.substring(music_file.lastIndexOf("/")+1));
                    LogClass.d("最终地址：file://"+path+music_file.substring(music_file.lastIndexOf("/")+1));
                    File file=new File(path+music_file.substring(music_file.lastIndexOf("/")+1));
                    if(!file.exists()){
                        // If the marked file is gone, the flag is reset so the next download pass
                        // fetches it again. Creating the player is still attempted this time.
                        SharedPreferencesUtils.saveBoolean(context,music_file.substring(music_file.lastIndexOf("/") + 1), false);
                    }
                    // MediaPlayer.create returns null when the source cannot be prepared, which is
                    // why every use below checks for null.
                    mediaPlayer=MediaPlayer.create(context, uri);
                    // Only groups other than 0 loop. Their completion listener sends a fixed light
                    // command.
                    if(mediaPlayer!=null&&groupIndex!=0){
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if(!TextUtils.isEmpty(device_id)&&Long.parseLong(device_id)!=0){
                                    byte[] musicafter = {(byte) 0x83, 0x09, 0x01, 0, 0x02, 0, 0, 0, 0, 0, 0, 0};
                                    MyApplication.light.sendProtocol(Long.parseLong(device_id), musicafter, "after music close light");
                                }
                            }
                        });
                    }
                    if(mediaPlayer!=null){
                        mediaPlayer.start();
                    }
                    iv_head_play_status.setBackgroundResource(R.drawable.iphone_head_play);
                    if(!isPlayAnim){
                        startPlayAnim();
                    }
                    // The checkbox follows the real player state, and a null player leaves it
                    // unchecked.
                    if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
                        cb_play_pause.setChecked(true);
                    }else if(mediaPlayer!=null&&!mediaPlayer.isPlaying()) {
                        cb_play_pause.setChecked(false);
                    }else if(mediaPlayer==null){
                        cb_play_pause.setChecked(false);
                    }
                    // The card background grows from 1 to 1.2 over 1200 ms. viewpageradapter is
                    // this adapter, and iv_sea_card_bg was just set to this page's image.
                    ObjectAnimator.ofFloat(viewpageradapter.iv_sea_card_bg, "scaleX", 1,1.2f).setDuration(1200).start();
                    ObjectAnimator.ofFloat(viewpageradapter.iv_sea_card_bg, "scaleY", 1,1.2f).setDuration(1200).start();
                    iv_head_play_status.setVisibility(View.VISIBLE);
                    // The head icon is looked up by card position in natureHeadIcons (group 0) or
                    // relaxHeadIcons (other groups); cards past the end of the array take its last icon.
                    iv_card_icon.setBackgroundResource(groupIndex==0?natureHeadIcons[Math.min(position,natureHeadIcons.length-1)]:relaxHeadIcons[Math.min(position,relaxHeadIcons.length-1)]);
                }
            }
            if(groupIndex==0){
                // Group 0 pages hide the connection panel.
                ll_card_conn.setVisibility(View.GONE);
            }
            // A popup view is inflated for each page and holds the card's explanation. iv_add
            // shows it for group 0.
            popwindow_hypnosis=View.inflate(SceneCardActivity.this, R.layout.popwindow_hypnosis, null);
            //自定义弹窗
            TextView tv_music_explain=popwindow_hypnosis.findViewById(R.id.tv_music_explain);
            Button bt_pop_sure=popwindow_hypnosis.findViewById(R.id.bt_pop_sure);
            Button bt_pop_cancle=popwindow_hypnosis.findViewById(R.id.bt_pop_cancle);
            //给卡片说明赋值
            tv_music_explain.setText(lists.get(groupIndex).getCards().get(position).getExplain());
            tv_song_desc.setText("作曲人："+lists.get(groupIndex).getCards().get(position).getMusic_author());
            tv_lauch_desc.setText("发行："+lists.get(groupIndex).getCards().get(position).getMusic_publisher());
            tv_first_time.setText("发行日期："+lists.get(groupIndex).getCards().get(position).getMusic_publish_date());
            tv_type_desc.setText("类型："+lists.get(groupIndex).getCards().get(position).getMusic_type());
            tv_seatext.setText(lists.get(groupIndex).getCards().get(position).getName());
            tv_seaeng.setText(lists.get(groupIndex).getCards().get(position).getEn_name());
            iv_add.setOnClickListener(this);
            iv_play_time.setOnClickListener(this);
            iv_15min.setOnClickListener(this);
            iv_30min.setOnClickListener(this);
            iv_45min.setOnClickListener(this);
            iv_60min.setOnClickListener(this);
            iv_maxmin.setOnClickListener(this);
            iv_exit_card.setOnClickListener(this);
            cb_play_pause.setOnClickListener(this);
            bt_pop_sure.setOnClickListener(this);
            bt_pop_cancle.setOnClickListener(this);
            // The activity header shows this card's names, so the page built most recently decides
            // the header text.
            tv_card_desc.setText(lists.get(groupIndex).getCards().get(position).getName());
            tv_card_desc_en.setText(lists.get(groupIndex).getCards().get(position).getEn_name());
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //退出卡片详情界面
                case R.id.iv_exit_card:
                    // Leaving the big card sends the close-light command first when a device id is
                    // stored, then shows the list again.
                    if(!TextUtils.isEmpty(device_id)&&Long.parseLong(device_id)!=0){
                        byte[] closelight = {(byte) 0x83, 0x01, 0x01, 0, 0x10, 0, 0};
                        MyApplication.light.sendProtocol(Long.parseLong(device_id), closelight, "close light");
                    }
                    rl_big_card.setVisibility(View.GONE);
                    rl_card_list.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_play_time:
                    // Opening the timer list closes the music-info panel first, so the two never
                    // slide at the same time.
                    if (isMusicMsgOpen) {
                        rotationEnd();
                    }
                    if (!isPlayTimesOpen) {
                        alphaStart();
                    } else {
                        alphaEnd();
                    }
                    break;
                case R.id.cb_play_pause:
                    // Pause and resume also move the activity's head icon and pulse rings, keeping
                    // them in step with the head button.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        MobclickAgent.onEvent(SceneCardActivity.this, "CardMusicPause");
                        LogClass.d("正在播放");
                        mediaPlayer.pause();
                        cb_play_pause.setChecked(false);
                        tv_play_status.setText("暂停");
                        if (isPlayAnim) {
                            stopPlayAnim();
                        }
                        iv_head_play_status.setBackgroundResource(R.drawable.iphone_head_pause);
                    } else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        MobclickAgent.onEvent(SceneCardActivity.this, "CardMusicPlay");
                        LogClass.d("已经暂停");
                        mediaPlayer.start();
                        cb_play_pause.setChecked(true);
                        tv_play_status.setText("播放");
                        LogClass.d("播放了");
                        if (!isPlayAnim) {
                            startPlayAnim();
                        }
                        iv_head_play_status.setBackgroundResource(R.drawable.iphone_head_play);
                    }
                    break;
                case R.id.iv_maxmin:
                    MobclickAgent.onEvent(SceneCardActivity.this, "CardTimingClose");
                    // Loop play: the pause chosen before is cancelled and none is scheduled.
                    timer.cancel();
                    timer = new Timer();
                    alphaEnd();
                    ll_play_times.setVisibility(View.GONE);
                    isPlayTimesOpen = false;
                    iv_play_time.setBackgroundResource(R.drawable.iphone_max_icon);
                    tv_play_desc.setText("循环播放");
                    break;
                case R.id.iv_15min:
                    MobclickAgent.onEvent(SceneCardActivity.this, "CardTiming");
                    // The delay is 15 * 60 * 1000 = 900,000 ms. The pause runs on the Timer
                    // thread, not the main thread. Each choice cancels the pause chosen before.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                        }
                    }, 15 * DateUtils.MINUTE_IN_MILLIS);
                    alphaEnd();
                    ll_play_times.setVisibility(View.GONE);
                    isPlayTimesOpen = false;
                    iv_play_time.setBackgroundResource(R.drawable.iphone_15_icon);
                    tv_play_desc.setText("15分钟后\n关闭音乐");
                    break;
                case R.id.iv_30min:
                    MobclickAgent.onEvent(SceneCardActivity.this, "CardTiming");
                    // Same as 15 minutes, with a delay of 30 * 60,000 = 1,800,000 ms.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                        }
                    }, 30 * DateUtils.MINUTE_IN_MILLIS);

                    alphaEnd();
                    ll_play_times.setVisibility(View.GONE);
                    isPlayTimesOpen = false;
                    iv_play_time.setBackgroundResource(R.drawable.iphone_30_icon);
                    tv_play_desc.setText("30分钟后\n关闭音乐");
                    break;
                case R.id.iv_45min:
                    MobclickAgent.onEvent(SceneCardActivity.this, "CardTiming");
                    // Same pattern, with a delay of 45 * 60,000 = 2,700,000 ms.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                        }
                    }, 45 * DateUtils.MINUTE_IN_MILLIS);

                    alphaEnd();
                    ll_play_times.setVisibility(View.GONE);
                    isPlayTimesOpen = false;
                    iv_play_time.setBackgroundResource(R.drawable.iphone_45_icon);
                    tv_play_desc.setText("45分钟后\n关闭音乐");
                    break;
                case R.id.iv_60min:
                    MobclickAgent.onEvent(SceneCardActivity.this, "CardTiming");
                    // Same pattern, with a delay of 60 * 60,000 = 3,600,000 ms.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                        }
                    }, 60 * DateUtils.MINUTE_IN_MILLIS);

                    alphaEnd();
                    ll_play_times.setVisibility(View.GONE);
                    isPlayTimesOpen = false;
                    iv_play_time.setBackgroundResource(R.drawable.iphone_60_icon);
                    tv_play_desc.setText("60分钟后\n关闭音乐");
                    break;
                case R.id.iv_add:
                    // Closes the timer list first. Group 0 then shows the explanation popup, and
                    // other groups toggle the music-info panel.
                    if (isPlayTimesOpen) {
                        alphaEnd();
                    }
                    if (groupIndex == 0) {
                        popupWindow = CommonUtil.showPopupWindow(SceneCardActivity.this, popwindow_hypnosis,false);
                    } else {
                        if (!isMusicMsgOpen) {
                            rotationStart();
                        } else {
                            rotationEnd();
                        }
                    }
                    break;
                case R.id.bt_pop_sure:
                    // popupWindow is assigned in the iv_add case, and both popup buttons only
                    // dismiss it.
                    popupWindow.dismiss();
                    break;
                case R.id.bt_pop_cancle:
                    popupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
        /**
         * The view is set GONE at the same time the fade is attached. isPlayTimesOpen must follow the
         * visibility, because iv_play_time toggles on it.
         */
        public void alphaEnd(){
            // Fades from 1 to 0.2 over 500 ms.
            AlphaAnimation aa=new AlphaAnimation(1, 0.2f);
            aa.setDuration(500);
            ll_play_times.setAnimation(aa);
            ll_play_times.setVisibility(View.GONE);
            isPlayTimesOpen=false;
        }
        private void alphaStart(){
            // Made visible before the fade so the 0.2 to 1 animation can be seen.
            ll_play_times.setVisibility(View.VISIBLE);
            AlphaAnimation aa=new AlphaAnimation(0.2f, 1);
            aa.setDuration(500);
            ll_play_times.setAnimation(aa);
            isPlayTimesOpen=true;
        }
        /**
         * This rotates iv_add by 45 degrees and slides both panels up by 320 px over 800 ms.
         * rotationEnd plays the exact reverse, and isMusicMsgOpen records which state is showing.
         */
        private void rotationStart(){
            ObjectAnimator addRotation=ObjectAnimator.ofFloat(iv_add, "rotation", 0f,45f);

            ObjectAnimator msgSlide=ObjectAnimator.ofFloat(ll_music_msg, "translationY", 0f,-320f);

            ObjectAnimator msgFade=ObjectAnimator.ofFloat(ll_music_msg, "alpha", 0,0.6f);

            ObjectAnimator textSlide=ObjectAnimator.ofFloat(ll_text_sea_and, "translationY", 0f,-320f);
            AnimatorSet as=new AnimatorSet();
            as.setDuration(800);
            as.playTogether(msgSlide, textSlide,msgFade,addRotation);
            // The panel must be visible before the set starts, or its slide and fade would not be
            // seen.
            ll_music_msg.setVisibility(View.VISIBLE);
            as.start();
            isMusicMsgOpen=true;
        }
        public void rotationEnd(){
            ObjectAnimator addRotation=ObjectAnimator.ofFloat(iv_add, "rotation", 45f,0f);

            ObjectAnimator msgSlide=ObjectAnimator.ofFloat(ll_music_msg, "translationY", -320f,0f);

            // The panel fades back to alpha 0 while keeping its visibility.
            ObjectAnimator msgFade=ObjectAnimator.ofFloat(ll_music_msg, "alpha", 0.6f,0);

            ObjectAnimator textSlide=ObjectAnimator.ofFloat(ll_text_sea_and, "translationY", -320f,0f);

            AnimatorSet as=new AnimatorSet();
            as.setDuration(800);
            as.playTogether(msgSlide, textSlide,msgFade,addRotation);
            as.start();
            isMusicMsgOpen=false;
        }
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open big card and sends the close-light command. Only when no big
        // card is shown does it leave the activity.
        if(rl_big_card!=null&&rl_big_card.getVisibility()==View.VISIBLE){
            rl_big_card.setVisibility(View.GONE);
            rl_card_list.setVisibility(View.VISIBLE);
            // Read fresh from preferences here, not taken from the pager's copy.
            String device_id= SharedPreferencesUtils.getString(this, "device_id", "");
            if(!TextUtils.isEmpty(device_id)&&Long.parseLong(device_id)!=0){
                byte[] closelight = {(byte) 0x83, 0x01, 0x01, 0, 0x10, 0, 0};
                MyApplication.light.sendProtocol(Long.parseLong(device_id),closelight, "close light");
            }
        }else{
            super.onBackPressed();
        }
    }
    //添加Fragment
    public static void addFragment(Fragment fragment,String tag){
        // Adds into rl_card_list and pushes the transaction on the back stack, so Back pops it. It
        // needs manager to have been set by onCreate.
        FragmentTransaction fragmentTransaction=manager.beginTransaction();
        fragmentTransaction.add(R.id.rl_card_list, fragment,tag)
                .addToBackStack(null);
        fragmentTransaction.commit();
    }
    //替换Fragment
    public static void replaceFragment(Fragment fragment,String tag){
        // Replaces whatever rl_card_list holds and pushes the transaction on the back stack, so
        // Back restores the earlier contents.
        FragmentTransaction fragmentTransaction=manager.beginTransaction();
        fragmentTransaction.replace(R.id.rl_card_list, fragment,tag)
                .addToBackStack(null);
        fragmentTransaction.commit();
    }

}
