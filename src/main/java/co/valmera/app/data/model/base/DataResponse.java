package co.valmera.app.data.model.base;

/** An answer envelope that carries data. */
public class DataResponse<T> extends BaseResponseModel {
    private T data;

    public T getData() {
        return data;
    }
}
