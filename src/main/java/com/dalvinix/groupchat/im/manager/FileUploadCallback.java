/*
 * Finishes sending an outgoing file message once its upload returns. An upload error marks the
 * message failed, stores it and shows the error text. A success with code 0 does the following
 * steps in order. For image messages it first writes a square JPEG thumbnail beside the local
 * file. It then records the server file name, and for image messages the thumbnail name. Last, it
 * sends the message over the authenticated XMPP connection. Every path through onSuccess ends by
 * writing the message's final send status to the database.
 */
package com.dalvinix.groupchat.im.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.FileList;
import com.dalvinix.core.model.common.MessageFile;
import com.dalvinix.core.model.im.ChatFileMessage;
import com.dalvinix.core.model.im.ChatImageMessage;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageSendStatus;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.tool.crop.ImageFileUtil;
import com.dalvinix.groupchat.util.JidUtils;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class FileUploadCallback implements RequestManager.RequestListener {
    final MessageManager manager;
    private final ChatFileMessage message;

    FileUploadCallback(MessageManager manager, ChatFileMessage message) {
        this.manager = manager;
        this.message = message;
    }

    /**
     * Upload failure ends the send: the message leaves SENDING for SEND_FAILED, is persisted, and
     * the server's error text is shown to the user.
     */
    @Override
    public final void onError(String errorMessage, String url, int responseCode) {
        message.setSendStatus(MessageSendStatus.SEND_FAILED);
        MessageDBOperator.getInstance().updateMessage(message);
        ToastUtils.showShortToast(errorMessage);
    }

    /**
     * Nothing happens at request start; the message keeps the SENDING status that MessageManager
     * stored before the upload began.
     */
    @Override
    public final void onRequest() {
    }

    @Override
    public final void onSuccess(Object response, String url, int actionId,
            Class<?> clazz) {
        boolean uploaded = true;
        FileList fileList = (FileList) response;
        // Only a response code of 0 counts as a successful upload; any other code skips the send
        // and marks the message failed below.
        if (fileList.getCode().intValue() != 0) {

            uploaded = false;
        } else {
            uploaded = true;
        }
        if (uploaded) {
            try {
                MessageFile messageFile = fileList.first();
                String localPath = message.getLocalPath();
                String thumbPath = "";
                //判断是不是图片！
                if (message.getMessageContentType() == MessageContentType.IMAGE) {
                    // The thumbnail sits next to the original, for example photo.jpg becomes
                    // photo_s.jpg; a path without ".jpg" yields thumbPath equal to localPath.
                    thumbPath = localPath.replace(".jpg", "_s.jpg");
                    //获取图片的缩略图
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
                    /**
                     * width,height原图..to.需要输出的图..
                     */
                    double width = options.outWidth;
                    // The scale picks the larger of the two ratios so the shorter side fills 200
                    // and the longer side overflows; the overflow is then trimmed equally from
                    // both ends.
                    double height = options.outHeight;

                    int outputWidth  = 200;
                    int outputHeight = 200;

                    //等比缩小
                    double scale = Math.max(outputWidth/width, outputHeight/height);

                    /**
                     * 中间截取..
                     */
                    int x = 0;
                    int y = 0;
                    // The test is true when width is smaller than height (portrait), so the crop
                    // is vertical; otherwise it is horizontal. Example 800x400: scale = max(0.25,
                    // 0.5) = 0.5, x = (800 - 400)/2 = 200, width = 400, leaving a 400x400 centred
                    // square.
                    if(100/width > 100/height){
                        y=(int)((height - outputHeight/scale)/2);
                        height = outputHeight/scale;
                    }else{
                        x=(int)((width - outputWidth/scale)/2);
                        width = outputWidth/scale;
                    }
                    //等比缩小
                    Matrix matrix = new Matrix();
                    // After the crop width equals height, so a square larger than 350 is scaled by
                    // 350/width down to 350x350 (the 400 example uses 0.875); smaller squares keep
                    // their cropped size.
                    if(height > 350){
                        float sc = 350f / (float)width;
                        matrix.setScale(sc,sc);
                    }

                    //截取边长
                    if(width ==0 ||height ==0){
                        width=350;
                        height = 350;
                    }
                    //缩放并裁剪
                    bitmap =  Bitmap.createBitmap(bitmap, x, y, (int) width, (int) height, matrix, true);
                    //质量..
                    int quality =80;

                    /**
                     * 压缩比例..
                     */
                    try {
                        FileOutputStream fos = new FileOutputStream(null == thumbPath ? localPath : thumbPath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                        fos.close();

                        // Attributes read from the original file are written onto the thumbnail
                        // through ImageFileUtil.
                        ImageFileUtil.writeAttributes(ImageFileUtil.readAttributes(new File(localPath)), new File(thumbPath));
                    } catch (IOException e) {

                        Logger.logException("Tool", e);
                    } finally {
                        // Recycling in finally frees the thumbnail's pixel memory whether or not
                        // writing the file succeeded.
                        bitmap.recycle();

                    }
                }
                message.setServerFileName(messageFile.getFilename());
                if (message instanceof ChatImageMessage) {
                    // For image messages the local path switches to the thumbnail just written,
                    // and the server's thumbnail name is stored alongside.
                    message.setLocalPath(thumbPath);
                    ((ChatImageMessage) message).setThumbImageName(messageFile.getThumbfile());
                }
                // The status becomes SEND_SUCCESSFUL only after sendMessage returns without
                // throwing; an unauthenticated connection throws into the catch below, so the
                // message ends as SEND_FAILED.
                if (XmppConnectionManager.getInstance().getConnection().isAuthenticated()) {
                    org.jivesoftware.smack.Chat chat = XmppConnectionManager.getInstance().getConnection().getChatManager().createChat(JidUtils.buildJid(message.getToUser().getUid()), null);
                    chat.sendMessage(message.toMessage());
                    message.setSendStatus(MessageSendStatus.SEND_SUCCESSFUL);
                } else {
                    throw (new Exception("XMPPConnection is not Authenticated"));
                }

            } catch (Exception e) {
                message.setSendStatus(MessageSendStatus.SEND_FAILED);
                Logger.logError("MessageManager", "sendFileMessage Exception = " + e.getMessage());
            }

        } else {
            message.setSendStatus(MessageSendStatus.SEND_FAILED);
        }
        // Persists whichever status the steps above left on the message, success or failure.
        MessageDBOperator.getInstance().updateMessage(message);
    }
}
