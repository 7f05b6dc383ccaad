/*
 * Connects the help center to a picture selector library and an upload SDK. openAlbum configures a
 * gallery for images, videos or both, routes the selector's permission checks and requests through
 * the app's own permission utility, and hands the picks to the caller's listener. A shared static
 * image engine draws thumbnails and previews through ImgLoader. uploadFile passes the chosen URIs
 * directly to the upload SDK.
 */
package com.lorlabex.sdk.help_center;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.premission.PermissionCallback;
import com.lorlabex.tools.premission.PermissionParam;
import com.lorlabex.tools.premission.PermissionType;
import com.lorlabex.tools.premission.PermissionUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;

import java.util.List;
import java.util.Map;

public class KGPictureSelectorHelper {
    /**
     * Every load method ignores the context and size limits and simply loads the URL into the
     * view. Pause and resume do nothing, so request loading is never throttled.
     */
    private static ImageEngine imageEngine = new ImageEngine() {
        @Override
        public void loadAlbumCover(Context context, String url, ImageView imageView) {
            ImgLoader.load(url).into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            ImgLoader.load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
            ImgLoader.load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            ImgLoader.load(url).into(imageView);
        }

        @Override
        public void pauseRequests(Context context) {
        }

        @Override
        public void resumeRequests(Context context) {
        }
    };

    /**
     * fileType 0 selects all media, 2 selects videos and 1 selects images; any other value keeps
     * the image default, so 5 behaves like 1. The gallery is created from KGTools.getActivity(),
     * and context is used only to read the hint strings.
     */
    public static void openAlbum(Context context, int maxSelectNum, int fileType, OnResultCallbackListener<LocalMedia> resultCallback) {

        int sele_type = SelectMimeType.ofImage();
        if (fileType == 0) {
            sele_type = SelectMimeType.ofAll();
        } else if (fileType == 2) {
            sele_type = SelectMimeType.ofVideo();
        } else if (fileType == 1) {
            sele_type = SelectMimeType.ofImage();
        }
        PictureSelector.create(KGTools.getActivity())
                .openGallery(sele_type)
                .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
                    @Override
                    public boolean hasPermissions(Fragment fragment, String[] permissionArray) {
                        // Lets the selector skip the request when all of the permissions it asks
                        // for are already granted.
                        return PermissionChecker.isCheckSelfPermission(fragment.getContext(), permissionArray);
                    }

                    @Override
                    public void requestPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {

                        // Always asks for storage and camera together, whatever the selector
                        // passed in permissionArray.
                        PermissionParam param = new PermissionParam(PermissionType.PERMISSION_STORAGE, PermissionType.PERMISSION_CAMERA);
                        param.setContentHint(UIUtil.getString(context, "kg_help__permission_setting"));
                        param.setForbidHint(UIUtil.getString(context, "kg_help__permission_warning"));
                        param.setGoHint(UIUtil.getString(context, "ps_go_setting"));
                        PermissionUtil.requestPermissions(KGTools.getActivity(), param, new PermissionCallback() {
                            @Override
                            public void onPermission(Map<PermissionType, Integer> result) {
                                // any permission not granted (status other than 1) counts as denied
                                boolean flag = false;
                                for (Integer value : result.values()) {
                                    if (value != 1) {
                                        flag = true;
                                        break;
                                    }
                                }
                                // Reports success only when every status is 1, so an empty result
                                // map counts as granted.
                                call.onCall(permissionArray, !flag);
                            }
                        });
                    }
                })
                .setPermissionDeniedListener(new OnPermissionDeniedListener() {
                    @Override
                    public void onDenied(Fragment fragment, String[] permissionArray, int requestCode, OnCallbackListener<Boolean> call) {
                        // Every denial is reported to the selector as false, with no further
                        // prompting here.
                        call.onCall(false);
                    }
                })
                .setImageEngine(imageEngine)//设置图片加载引擎
                .setMaxSelectNum(maxSelectNum)//设置最大选择数量
                .forResult(resultCallback);
    }

    /**
     * Passes the list and the listener through unchanged; progress and results arrive only through
     * the listener.
     */
    public static void uploadFile(List<String> uris, FunUploadListener listener) {
        FunUploadSDK.getInstance().uploadFilesByUri(uris, listener);
    }
}
