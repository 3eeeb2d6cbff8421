/*
 * Runs three server calls (ID card verification, a two-photo comparison and a session-based
 * comparison), each on its own new background thread, and hands the raw JSON response back to an
 * IView on the main thread. Each public method first shows a progress message, then builds a
 * request bean, serializes it with Gson and calls the matching ApiClient method. It then posts
 * hideProgress followed by optionBack, with a numeric code for the operation. Nothing orders the
 * calls, so several may be in flight at once, all sharing the one main-looper Handler.
 */
package com.lorritor.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorritor.R;
import com.lorritor.component.CompareComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.CompareBean;
import com.lorritor.module.CompareTwiceBean;
import com.lorritor.module.IDVerifyBean;
import com.lorritor.net.ApiClient;
import com.google.gson.Gson;

public class AuthPresenter {
    private IView mView;
    private Context mContext;
    /**
     * Bound to the main looper, so the posted callbacks run on the UI thread whichever thread
     * built the presenter.
     */
    private Handler mHandler;

    public AuthPresenter(IView view, Context context) {
        mView = view;
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 身份证校验
     */
    public void idcardVerify(final String idName, final String idNumber, final String verifyType) {
        if (mView != null) {
            mView.setProgress(mContext.getString(R.string.super_loading_verify));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                IDVerifyBean bean = new IDVerifyBean();
                bean.body.verify_type = verifyType;
                bean.body.id_name = idName;
                bean.body.id_number = idNumber;
                String strRequest = new Gson().toJson(bean);
                // This is a blocking network call, which is why every method does its work on a
                // new Thread instead of the caller's thread.
                final BaseResponse response = ApiClient.INSTANCE.verifyIdCard(mContext, strRequest);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.hideProgress();
                        // Code 1 marks an ID card verification result; both comparison methods
                        // report code 3, so the view cannot tell them apart by code.
                        mView.optionBack(1, response.toJson());
                    }
                });
            }
        }).start();
    }

    /**
     * 对比
     */
    public void picCompare(final CompareComponent compareComponent) {
        mView.setProgress(mContext.getString(R.string.super_loading_compare));
        new Thread(new Runnable() {
            @Override
            public void run() {
                CompareBean bean = new CompareBean();
                // photo1 always comes from item A and photo2 from item B of the component.
                bean.body.photo1 = compareComponent.getCompareItemA().getComparePhoto();
                bean.body.photo2 = compareComponent.getCompareItemB().getComparePhoto();
                String strRequest = new Gson().toJson(bean);
                final BaseResponse response = ApiClient.INSTANCE.comparePhotos(mContext, strRequest);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.hideProgress();
                        mView.optionBack(3, response.toJson());
                    }
                });
            }
        }).start();
    }

    /**
     * 对比(2) 通过拿到的session_id去实现 对比方法
     */
    public void picCompareTwice(final String sessionId) {
        mView.setProgress("对比中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                CompareTwiceBean bean = new CompareTwiceBean();
                // Unlike picCompare, no photos are sent; the request body carries only the session
                // id.
                bean.body.session_id = sessionId;
                String strRequest = new Gson().toJson(bean);
                final BaseResponse response = ApiClient.INSTANCE.compareTwice(mContext, strRequest);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.hideProgress();
                        mView.optionBack(3, response.toJson());
                    }
                });
            }
        }).start();
    }

    /**
     * The presenter calls setProgress before starting work, then hideProgress and optionBack on
     * the main thread once the response arrives.
     */
    public interface IView {
        void setProgress(String content);

        void hideProgress();

        void optionBack(int what, String response);
    }
}
