parcelable android.view.Surface;
