package panic;

import com.google.gson.annotations.SerializedName;

/** An alarm as GetPanic answers: its text (empty: it could not be read) and its status ("0": over). */
public class PanicResponse {

    @SerializedName("text")
    public String message;

    @SerializedName("status")
    public String status;
}
