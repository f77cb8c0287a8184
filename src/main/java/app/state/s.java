package app.state;

import androidx.lifecycle.MutableLiveData;

/** A MutableLiveData whose n() posts a value from any thread. */
public class s<T> extends MutableLiveData<T> {

    public s() {
        super();
    }

    public s(T value) {
        super(value);
    }

    public void n(T value) {
        postValue(value);
    }
}
