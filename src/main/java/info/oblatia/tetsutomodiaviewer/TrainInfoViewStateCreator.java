/*
 * Rebuilds TrainInfoView.SavedState from a parcel for the framework. createFromParcel reads the
 * superclass state, then direction, then trainIndex, in the order writeToParcel writes them, so
 * the two must change together.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A raw Parcelable.Creator whose untyped methods delegate to the typed TrainInfoView.SavedState
 * ones.
 */
class TrainInfoViewStateCreator
  implements Parcelable.Creator
{
  public TrainInfoView.SavedState createSavedState(Parcel in)
  {
    return new TrainInfoView.SavedState(in);
  }
  
  public TrainInfoView.SavedState[] newSavedStateArray(int size)
  {
    return new TrainInfoView.SavedState[size];
  }

  @Override
  public Object createFromParcel(Parcel source)
  {
    return createSavedState(source);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newSavedStateArray(size);
  }
}
