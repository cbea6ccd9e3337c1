package nativead.mapper;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

/**
 * A content ad mapper, handed in by the caller; each read may fail remotely.
 */
public interface ContentAdMapperInput {
    /**
     * Any read may throw RemoteException, so a caller reading several fields can fail partway
     * through.
     */
    NativeAdSource getSource() throws RemoteException;

    AdImageHolder getIcon() throws RemoteException;

    IObjectWrapper getImageView() throws RemoteException;

    String getHeadline() throws RemoteException;

    List<?> getImages() throws RemoteException;

    String getBody() throws RemoteException;

    Bundle getExtras() throws RemoteException;

    String getCallToAction() throws RemoteException;

    IObjectWrapper getSecondaryView() throws RemoteException;

    IObjectWrapper getAdChoicesInfo() throws RemoteException;

    /**
     * The advertiser is the one field the app install mapper lacks.
     */
    String getAdvertiser() throws RemoteException;

    AdVideoController getVideoController() throws RemoteException;
}
