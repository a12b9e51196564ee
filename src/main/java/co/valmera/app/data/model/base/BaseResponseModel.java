package co.valmera.app.data.model.base;

/** The backend's answer envelope: "success" or "error", with a message for the user. */
public class BaseResponseModel {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
