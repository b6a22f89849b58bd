/*
 * Shows product comments, each row with the commenter's avatar, name, date, text and a horizontal
 * strip of attached images. Touches on a row or on its image strip are reported through
 * VerticalMoveCallBack: true while a gesture is in progress and false on release, so a host can
 * react to the movement. Tapping an image cell opens a ViewPagerDialog over all of that comment's
 * images, starting at the tapped one.
 */
package com.bm.xinteyao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.AdvertBean;
import com.bm.xinteyao.bean.CommentBean;
import com.bm.xinteyao.bean.ImageBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.ViewHolder;
import com.bm.xinteyao.views.HorizontalListView;
import com.bm.xinteyao.views.ViewPagerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private List<CommentBean> list;
    private Activity context;

    public CommentAdapter(Activity _context, List<CommentBean> _list){
        context = _context;
        list = _list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no recycling: a new item_comment row is inflated for every position, so its
        // listeners and inner adapter are attached anew on each bind.
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
        ImageView iv_path = ViewHolder.get(view,R.id.iv_path);
        TextView tv_name = ViewHolder.get(view,R.id.tv_name);
        TextView tv_content = ViewHolder.get(view,R.id.tv_content);
        TextView tv_date = ViewHolder.get(view,R.id.tv_date);

        CommentBean bean = list.get(position);
        tv_name.setText(bean.nickname);
        tv_date.setText(bean.createTime);
        tv_content.setText(bean.content);
        PicassoFactory.createPicasso(context)
                .load("http://www.shop.example/" +bean.head)
                .placeholder(R.mipmap.icon_default)
                .error(R.mipmap.icon_default)
                .into(iv_path);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP reports false; every other action, including DOWN, MOVE and
                // CANCEL, reports true.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (verticalMoveCallBack!=null){
                        verticalMoveCallBack.VerticalMove(false);
                    }
                } else {
                    if (verticalMoveCallBack!=null){
                        verticalMoveCallBack.VerticalMove(true);
                    }
                }
                // Returning false leaves the event unconsumed, so clicks and scrolling behave as
                // if no listener were set.
                return false;
            }
        });

        HorizontalListView hlv_img = ViewHolder.get(view,R.id.hlv_img);
        List<AdvertBean> imgList = new ArrayList<>();
        imgList = bean.imagesList;
        // The comment's imagesList must be non-null, because the inner adapter iterates it in its
        // constructor.
        CommentImgAdapter adapter = new CommentImgAdapter(imgList);
        hlv_img.setAdapter(adapter);
        // Uses the same reporting as the row listener, so a drag that starts on the image strip is
        // signalled too.
        hlv_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (verticalMoveCallBack!=null){
                        verticalMoveCallBack.VerticalMove(false);
                    }
                } else {
                    if (verticalMoveCallBack!=null){
                        verticalMoveCallBack.VerticalMove(true);
                    }
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Adapter for one comment's image strip. It keeps the AdvertBean list for display and a
     * parallel ImageBean list, built from the same paths in the same order, for the full-screen
     * viewer.
     */
    public class CommentImgAdapter extends BaseAdapter{

        private List<AdvertBean> list;
        List<ImageBean> imgList=new ArrayList<ImageBean>();
        private int curentImgIndex=0;

        public CommentImgAdapter(List<AdvertBean> _list){
            list = _list;
            // Positions in imgList match positions in list, so a tapped position selects the same
            // image in the dialog.
            for (AdvertBean img : list) {
                imgList.add(new ImageBean(img.path));
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_comment_img, null);
            ImageView iv_path = ViewHolder.get(view,R.id.iv_path);

            PicassoFactory.createPicasso(context)
                    .load("http://www.shop.example/" +list.get(position).path)
                    .placeholder(R.mipmap.icon_default)
                    .error(R.mipmap.icon_default)
                    .into(iv_path);

            curentImgIndex = position;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is final and captured here, so each cell opens the dialog at its
                    // own index. For example, tapping the third thumbnail opens it at index 2.
                    ViewPagerDialog dlg = new ViewPagerDialog(context, imgList, position);
                    dlg.showViewPagerDialog();
                }
            });

            return view;
        }
    }

    /**
     * Stays null until setVerticalMoveCallBack is called; every touch handler checks for null
     * before reporting.
     */
    private VerticalMoveCallBack verticalMoveCallBack;

    public interface VerticalMoveCallBack{
        void VerticalMove(boolean move);
    }

    public void setVerticalMoveCallBack(VerticalMoveCallBack verticalMoveCallBack) {
        this.verticalMoveCallBack = verticalMoveCallBack;
    }
}
