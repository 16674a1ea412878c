/*
 * Builds an error value either from a JSON reply whose "error" object may carry a code, a message,
 * captcha fields and a list of request parameters, or directly from given values. Each field is
 * optional and stays null when it is absent. The message goes into the inherited text field.
 */
package unnamed;

import java.util.Hashtable;

public final class FacebookError extends NamedValue {
   public String errorCode = null;
   public Hashtable requestParams = null;
   public String captchaSid = null;
   public String captchaImage = null;

   /**
    * Any parse failure is logged and swallowed, so fields read before the failure keep their
    * values and the rest stay null.
    */
   public FacebookError(String response) {
      try {
         JsonBuilder json = new JsonBuilder(response);
         if(json.has("error")) {
            JsonBuilder error = new JsonBuilder(json.getString("error"));
            if(error.has("error_code")) {
               this.errorCode = error.getString("error_code");
            }

            if(error.has("error_msg")) {
               this.text = error.getString("error_msg");
            }

            if(error.has("captcha_sid")) {
               this.captchaSid = error.getString("captcha_sid");
            }

            if(error.has("captcha_img")) {
               this.captchaImage = error.getString("captcha_img");
            }

            if(error.has("request_params")) {
               this.requestParams = new Hashtable();
               String paramsJson = error.getString("request_params");
               JsonArray params = new JsonArray(paramsJson);
               int count = params.size();

               // Each array element is an object with a key and a value; a repeated key overwrites
               // the earlier entry in the table.
               for(int i = 0; i < count; ++i) {
                  String entryJson = params.getString(i);
                  JsonBuilder entry = new JsonBuilder(entryJson);
                  String key = entry.optString("key");
                  String value = entry.optString("value");
                  this.requestParams.put(key, value);
               }
            }
         }
      } catch (Exception e) {
         Log.error("Failed to create FBError", e);
      }

   }

   public FacebookError(String text, String errorCode, Hashtable requestParams) {
      super(text);
      this.errorCode = errorCode;
      this.requestParams = requestParams;
   }
}
