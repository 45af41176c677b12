/*
 * Declares the one operation by which a message writes itself to a DataOutputStream, letting I/O
 * errors propagate. The constant typeNamesListed is computed when the interface is initialised, by
 * calling listTypeNames, which builds an array of message type names and returns true.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public interface Message
{
	boolean typeNamesListed = listTypeNames();
    static boolean listTypeNames()
    {
         String[] typeNames = new String[]{"null", "hello_peer", "hello_server", "inform_login",
         "inform_change", "inform_actions", "request_ad", "respond_ad", "request_id",
         "respond_id", "request_username", "respond_username", "request_register",
         "respond_register", "request_login", "respond_login", "request_profile",
         "respond_profile", "request_log", "respond_log", "request_thing", "respond_thing",  "request_feed",
         "respond_feed", "request_data", "respond_data",
         "request_passchange",  "respond_passchange", "request_log_history", "replace_thing", "location", "request_map", "respond_map", "server_message", "respond_thing_md5",
         };
         return true;
    }
    
	public void write(DataOutputStream out) throws IOException;
}
