/*
 * Holder for a deeplink's target: screen, four positional string parameters and a tracking value.
 * Only screen, paramOne and paramTwo have setters, so paramThree, paramFour and paramTracking are
 * set only by deserialisation and stay null on an instance built in code.
 */
package co.valmera.app.data.model.common.deeplink;

/** A screen of the app and its parameters, as deeplinks name them. */
public class DeeplinkModel {
    private String screen;
    private String paramOne;
    private String paramTwo;
    private String paramThree;
    private String paramFour;
    private String paramTracking;

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getParamOne() {
        return paramOne;
    }

    public void setParamOne(String paramOne) {
        this.paramOne = paramOne;
    }

    public String getParamTwo() {
        return paramTwo;
    }

    public void setParamTwo(String paramTwo) {
        this.paramTwo = paramTwo;
    }

    public String getParamThree() {
        return paramThree;
    }

    public String getParamFour() {
        return paramFour;
    }

    public String getParamTracking() {
        return paramTracking;
    }
}
