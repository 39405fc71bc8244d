/*
 * Callback that receives a request's finished result; ServerConnection calls it from
 * onPostExecute.
 */
package jaldato.org.wallclaimerV2.ServerConnection;

import org.json.JSONException;

public interface AsyncHandler<E> {
    void processFinish(E output) throws JSONException;
}
