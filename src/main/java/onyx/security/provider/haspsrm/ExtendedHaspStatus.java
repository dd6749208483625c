/*
 * Holds the numeric status codes that activation (C2V) operations return and turns them into
 * localized text for the user. The codes fall in ranges: local internet errors from 3001, C2V
 * errors from 3101, invoker errors from 3501 and server errors as offsets from 4000.
 * getErrorString maps a code to a text from RegistrationApp's resources, and related codes share
 * one formatted message. showErrorMessage shows that text in a MessageDialog. Every member shown
 * is static, so the class is used without an instance.
 */
package onyx.security.provider.haspsrm;

import Aladdin.HaspStatus;

import java.awt.Component;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.ResourceProvider;
import onyx.security.registration.RegistrationApp;

public abstract class ExtendedHaspStatus extends HaspStatus
   {
      /**
       * getErrorString has no case for this success value, so a status of 0 gets the unknown-error
       * text.
       */
      public static final int HASP_ACT_STATUS_OK = 0;
      
      // ACT (C2V) Errors
      public static final int HASP_ACT_BASE                  = 3000;
      // Local Errors
      public static final int HASP_ACT_INET_ERROR_BASE = HASP_ACT_BASE;
      /**
       * Local network failures are consecutive, from 3000 + 1 = 3001 to 3013. The base value 3000
       * has no case of its own in getErrorString.
       */
      public static final int HASP_ACT_INET_ERROR_LOAD_LIBRARY_FAILED             = HASP_ACT_BASE + 1;
      public static final int HASP_ACT_INET_ERROR_GET_PROC_ADDRESS_FAILED         = HASP_ACT_BASE + 2;
      public static final int HASP_ACT_INET_ERROR_INITIALIZATION_FAILED           = HASP_ACT_BASE + 3;
      public static final int HASP_ACT_INET_ERROR_SET_CONNECT_TIMEOUT_FAILED      = HASP_ACT_BASE + 4;
      public static final int HASP_ACT_INET_ERROR_SET_SEND_TIMEOUT_FAILED         = HASP_ACT_BASE + 5;
      public static final int HASP_ACT_INET_ERROR_SET_RECEIVE_TIMEOUT_FAILED      = HASP_ACT_BASE + 6;
      public static final int HASP_ACT_INET_ERROR_INVALID_URL                     = HASP_ACT_BASE + 7;
      public static final int HASP_ACT_INET_ERROR_CONNECT_FAILED                  = HASP_ACT_BASE + 8;
      public static final int HASP_ACT_INET_ERROR_OPEN_REQUEST_FAILED             = HASP_ACT_BASE + 9;
      public static final int HASP_ACT_INET_ERROR_SEND_REQUEST_FAILED             =HASP_ACT_BASE + 10;
      public static final int HASP_ACT_INET_ERROR_BUFFER_REALLOC_FAILED           =HASP_ACT_BASE + 11;
      public static final int HASP_ACT_INET_ERROR_INTERNET_READ_FAILED            =HASP_ACT_BASE + 12;
      public static final int HASP_ACT_INET_ERROR_HTTP_QUERY_INFO_FAILED          =HASP_ACT_BASE + 13;      
      // C2V Errors
      public static final int HASP_ACT_FIRST                 = (HASP_ACT_BASE + 100);
      /**
       * C2V errors sit above HASP_ACT_FIRST = 3100, so HASP_ACT_GENERAL_ERROR is 3101 and the last
       * one is 3111.
       */
      public static final int HASP_ACT_GENERAL_ERROR                              =HASP_ACT_FIRST +   1;
      public static final int HASP_ACT_INIT_FAILED                                =HASP_ACT_FIRST +   2;
      public static final int HASP_ACT_CREATE_HASH_FAILED                         =HASP_ACT_FIRST +   3;
      public static final int HASP_ACT_ADDRESS_LENGTH_ERROR                       =HASP_ACT_FIRST +   4;
      public static final int HASP_ACT_INVALID_PORT                               =HASP_ACT_FIRST +   5;
      public static final int HASP_ACT_INVALID_HANDLER                            =HASP_ACT_FIRST +   6;
      public static final int HASP_ACT_INVALID_SERVER_NAME                        =HASP_ACT_FIRST +   7;
      public static final int HASP_ACT_INVALID_SETTING_OPTION                     =HASP_ACT_FIRST +   8;
      public static final int HASP_ACT_INVALID_SETTING_VALUE                      =HASP_ACT_FIRST +   9;
      public static final int HASP_ACT_SETTING_OPTION_NOT_SUPPORTED               =HASP_ACT_FIRST +  10;
      /**
       * 3111 has no case in getErrorString, so it is reported through the unknown-error format
       * with its number.
       */
      public static final int HASP_ACT_MEMORY_ALLOCATION_FAILED                   =HASP_ACT_FIRST +  11;
      //ACT Invoker errors C2V
      public static final int HASP_ACT_INVOKER_ERROR_BASE    = 3500;
      /**
       * Invoker errors run from 3501 to 3525 with no gaps. getErrorString reports all of them with
       * the connection-failure text.
       */
      public static final int HASP_ACT_INVOKER_GENERAL_ERROR                      =HASP_ACT_INVOKER_ERROR_BASE + 1;
      public static final int HASP_ACT_INVOKER_INVALID_HANDLE                     =HASP_ACT_INVOKER_ERROR_BASE + 2;
      public static final int HASP_ACT_INVOKER_METHOD_NOT_DEFINED                 =HASP_ACT_INVOKER_ERROR_BASE + 3;
      public static final int HASP_ACT_INVOKER_REQUEST_HASH_IS_NULL               =HASP_ACT_INVOKER_ERROR_BASE + 4;
      public static final int HASP_ACT_INVOKER_RESPONSE_HASH_IS_NULL              =HASP_ACT_INVOKER_ERROR_BASE + 5;
      public static final int HASP_ACT_INVOKER_ALLOC_TAGLIST_FAILED               =HASP_ACT_INVOKER_ERROR_BASE + 6;
      public static final int HASP_ACT_INVOKER_ENCODE_REQUEST_FAILED              =HASP_ACT_INVOKER_ERROR_BASE + 7;
      public static final int HASP_ACT_INVOKER_CONNECTION_FAILED                  =HASP_ACT_INVOKER_ERROR_BASE + 8;
      public static final int HASP_ACT_INVOKER_HTTP_ERROR                         =HASP_ACT_INVOKER_ERROR_BASE + 9;
      public static final int HASP_ACT_INVOKER_DECODE_RESPONSE_FAILED             =HASP_ACT_INVOKER_ERROR_BASE + 10;
      public static final int HASP_ACT_INVOKER_NO_STATUS                          =HASP_ACT_INVOKER_ERROR_BASE + 11;
      public static final int HASP_ACT_INVOKER_INVALID_STATUS                     =HASP_ACT_INVOKER_ERROR_BASE + 12;
      public static final int HASP_ACT_INVOKER_SERVER_ERROR                       =HASP_ACT_INVOKER_ERROR_BASE + 13;
      public static final int HASP_ACT_INVOKER_NOT_LOGGEDIN                       =HASP_ACT_INVOKER_ERROR_BASE + 14;
      public static final int HASP_ACT_INVOKER_INVALID_SERVICE                    =HASP_ACT_INVOKER_ERROR_BASE + 15;
      public static final int HASP_ACT_INVOKER_HASH_ALLOCATION_FAILED             =HASP_ACT_INVOKER_ERROR_BASE + 16;
      public static final int HASP_ACT_INVOKER_NO_SESSION_ID_RETURNED             =HASP_ACT_INVOKER_ERROR_BASE + 17;
      public static final int HASP_ACT_INVOKER_NO_SERVICES_RETURNED               =HASP_ACT_INVOKER_ERROR_BASE + 18;
      public static final int HASP_ACT_INVOKER_LOAD_COMM_LIBRARY_FAILED           =HASP_ACT_INVOKER_ERROR_BASE + 19;
      public static final int HASP_ACT_INVOKER_LOGIN_FAILED                       =HASP_ACT_INVOKER_ERROR_BASE + 20;
      public static final int HASP_ACT_INVOKER_USER_IS_LOCKED                     =HASP_ACT_INVOKER_ERROR_BASE + 21;
      public static final int HASP_ACT_INVOKER_MISSING_PARAMETERS_HASH            =HASP_ACT_INVOKER_ERROR_BASE + 22;
      public static final int HASP_ACT_INVOKER_INCOMPLETE_PROXY_SETTINGS          =HASP_ACT_INVOKER_ERROR_BASE + 23;
      public static final int HASP_ACT_INVOKER_INVALID_PROXY_PORT                 =HASP_ACT_INVOKER_ERROR_BASE + 24;
      public static final int HASP_ACT_INVOKER_MEMORY_ALLOCATION_FAILED           =HASP_ACT_INVOKER_ERROR_BASE + 25;
      //server activation errors C2V
      public static final int HASP_ACT_SERVER_FIRST                 = 4000;
      
      /**
       * Server codes are offsets from 4000 with gaps between them. For example, 4000 + 171 = 4171
       * for an out-of-date C2V and 4000 + 802 = 4802 for a cloned one.
       */
      public static final int HASP_ACT_SERVER_C2V_NOT_UP_TO_DATE               =HASP_ACT_SERVER_FIRST + 171;
      public static final int HASP_ACT_SERVER_C2V_INVALID                      =HASP_ACT_SERVER_FIRST + 172;
      public static final int HASP_ACT_SERVER_NO_ORDER_AVAILABLE_FOR_KEY       =HASP_ACT_SERVER_FIRST + 173;
      public static final int HASP_ACT_SERVER_INTERNAL_LICENSING_ERROR         =HASP_ACT_SERVER_FIRST + 174;
      public static final int HASP_ACT_SERVER_PRODUCT_KEY_IS_LOCKED            =HASP_ACT_SERVER_FIRST + 175;
      public static final int HASP_ACT_SERVER_PRODUCT_KEY_EXHAUSTED            =HASP_ACT_SERVER_FIRST + 179;
      public static final int HASP_ACT_SERVER_BAD_KEY_TYPE_FOR_ORDER           =HASP_ACT_SERVER_FIRST + 180;
      public static final int HASP_ACT_SERVER_OTHER_ORDERS_ARE_PENDING         =HASP_ACT_SERVER_FIRST + 181;
      public static final int HASP_ACT_SERVER_HL_PRODUCT_ON_SL_KEY             =HASP_ACT_SERVER_FIRST + 182;
      public static final int HASP_ACT_SERVER_SL_PRODUCT_ON_HL_KEY             =HASP_ACT_SERVER_FIRST + 183;
      public static final int HASP_ACT_SERVER_LICENSING_ERROR                  =HASP_ACT_SERVER_FIRST + 322;
      public static final int HASP_ACT_SERVER_KEY_ORDER_MISMATCH               =HASP_ACT_SERVER_FIRST + 332;
      public static final int HASP_ACT_SERVER_C2V_INTERPRETING_PROBLEM         =HASP_ACT_SERVER_FIRST + 349;
      /**
       * This has the same value, 4349, as the constant above it. A switch may use only one of the
       * two names as a case label; getErrorString uses this name, and a status given under the
       * other name matches the same case.
       */
      public static final int HASP_ACT_SERVER_C2V_INTERPRETATION_PROBLEM       =HASP_ACT_SERVER_FIRST + 349;
      public static final int HASP_ACT_SERVER_MISSING_PARAMETER                =HASP_ACT_SERVER_FIRST + 510;
      public static final int HASP_ACT_SERVER_INVALID_PARAMETER_SENT           =HASP_ACT_SERVER_FIRST + 514;
      public static final int HASP_ACT_SERVER_IS_NOT_LICENSED                  =HASP_ACT_SERVER_FIRST + 801;
      public static final int HASP_ACT_SERVER_C2V_HAS_CLONE                    =HASP_ACT_SERVER_FIRST + 802;
      
      /**
       * Chooses a message by status. Codes whose text only needs the number share a format string
       * that receives the status, while a few codes get a fixed text looked up by key. Every
       * branch assigns the result. The result can be null only where the text comes straight from
       * getString, since String.format never returns null.
       */
      public static String getErrorString(int status)
      {
         String retString = null;
         switch(status)
         {
            // Local network failures share the connection-failure format. For example, 3008
            // formats no_connection_fmt with 3008.
            case(HASP_ACT_INET_ERROR_LOAD_LIBRARY_FAILED):
            case(HASP_ACT_INET_ERROR_GET_PROC_ADDRESS_FAILED):
            case(HASP_ACT_INET_ERROR_INITIALIZATION_FAILED):
            case(HASP_ACT_INET_ERROR_SET_CONNECT_TIMEOUT_FAILED):
            case(HASP_ACT_INET_ERROR_SET_SEND_TIMEOUT_FAILED):
            case(HASP_ACT_INET_ERROR_SET_RECEIVE_TIMEOUT_FAILED):
            case(HASP_ACT_INET_ERROR_INVALID_URL):
            case(HASP_ACT_INET_ERROR_CONNECT_FAILED):
            case(HASP_ACT_INET_ERROR_OPEN_REQUEST_FAILED):
            case(HASP_ACT_INET_ERROR_SEND_REQUEST_FAILED):
            case(HASP_ACT_INET_ERROR_BUFFER_REALLOC_FAILED):
            case(HASP_ACT_INET_ERROR_INTERNET_READ_FAILED):
            case(HASP_ACT_INET_ERROR_HTTP_QUERY_INFO_FAILED):
               retString = String.format(getString("no_connection_fmt"), status);
               break;
            //internal errors
            case(HASP_ACT_GENERAL_ERROR):                
            // Example: 3102 formats internal_error_fmt with 3102. Port, handler and server-name
            // problems below get their own texts without the number.
            case(HASP_ACT_INIT_FAILED):                
            case(HASP_ACT_CREATE_HASH_FAILED):          
            case(HASP_ACT_ADDRESS_LENGTH_ERROR):        
            case(HASP_ACT_INVALID_SETTING_OPTION):      
            case(HASP_ACT_INVALID_SETTING_VALUE):       
            case(HASP_ACT_SETTING_OPTION_NOT_SUPPORTED):
               retString = String.format(getString("internal_error_fmt"), status);
               break;
            case(HASP_ACT_INVALID_PORT):
               retString = getString("invalid_port");
               break;
            case(HASP_ACT_INVALID_HANDLER):
               retString = getString("invalid_handler");
               break;
            case(HASP_ACT_INVALID_SERVER_NAME):
               retString = getString("invalid_server");
               break;
               
            // All 25 invoker codes, 3501 to 3525, fall through to the same connection-failure
            // message as the local network errors above.
            case(HASP_ACT_INVOKER_GENERAL_ERROR):      
            case(HASP_ACT_INVOKER_INVALID_HANDLE):     
            case(HASP_ACT_INVOKER_METHOD_NOT_DEFINED): 
            case(HASP_ACT_INVOKER_REQUEST_HASH_IS_NULL):
            case(HASP_ACT_INVOKER_RESPONSE_HASH_IS_NULL):
            case(HASP_ACT_INVOKER_ALLOC_TAGLIST_FAILED):
            case(HASP_ACT_INVOKER_ENCODE_REQUEST_FAILED):
            case(HASP_ACT_INVOKER_CONNECTION_FAILED):     
            case(HASP_ACT_INVOKER_HTTP_ERROR):            
            case(HASP_ACT_INVOKER_DECODE_RESPONSE_FAILED):
            case(HASP_ACT_INVOKER_NO_STATUS):             
            case(HASP_ACT_INVOKER_INVALID_STATUS):        
            case(HASP_ACT_INVOKER_SERVER_ERROR):
            case(HASP_ACT_INVOKER_NOT_LOGGEDIN):
            case(HASP_ACT_INVOKER_INVALID_SERVICE):        
            case(HASP_ACT_INVOKER_HASH_ALLOCATION_FAILED): 
            case(HASP_ACT_INVOKER_NO_SESSION_ID_RETURNED): 
            case(HASP_ACT_INVOKER_NO_SERVICES_RETURNED):
            case(HASP_ACT_INVOKER_LOAD_COMM_LIBRARY_FAILED): 
            case(HASP_ACT_INVOKER_LOGIN_FAILED):             
            case(HASP_ACT_INVOKER_USER_IS_LOCKED):
            case(HASP_ACT_INVOKER_MISSING_PARAMETERS_HASH):
            case(HASP_ACT_INVOKER_INCOMPLETE_PROXY_SETTINGS):       
            case(HASP_ACT_INVOKER_INVALID_PROXY_PORT):
            case(HASP_ACT_INVOKER_MEMORY_ALLOCATION_FAILED): 
               retString = String.format(getString("no_connection_fmt"), status);
               break;
            // An out-of-date C2V, an invalid C2V and a missing order each map to a dedicated key
            // and show no number.
            case(HASP_ACT_SERVER_C2V_NOT_UP_TO_DATE):
               retString = getString("old_c2v");
               break;
            case(HASP_ACT_SERVER_C2V_INVALID):
               retString = getString("invalid_c2v");
               break;
            case(HASP_ACT_SERVER_NO_ORDER_AVAILABLE_FOR_KEY):
               retString = getString("no_order_for_key");
               break;
            // The server codes grouped here share server_error_fmt with their number. The value
            // 4349 appears once, through the INTERPRETATION name.
            case(HASP_ACT_SERVER_INTERNAL_LICENSING_ERROR):
            case(HASP_ACT_SERVER_BAD_KEY_TYPE_FOR_ORDER):
            case(HASP_ACT_SERVER_OTHER_ORDERS_ARE_PENDING):
            case(HASP_ACT_SERVER_HL_PRODUCT_ON_SL_KEY):
            case(HASP_ACT_SERVER_SL_PRODUCT_ON_HL_KEY):
            case(HASP_ACT_SERVER_LICENSING_ERROR):
            case(HASP_ACT_SERVER_KEY_ORDER_MISMATCH):
            case(HASP_ACT_SERVER_C2V_INTERPRETATION_PROBLEM):
            case(HASP_ACT_SERVER_MISSING_PARAMETER):
            case(HASP_ACT_SERVER_IS_NOT_LICENSED):
            case(HASP_ACT_SERVER_C2V_HAS_CLONE):
               retString = String.format(getString("server_error_fmt"), status);
               break;
            // A locked key, exhausted activations and a rejected parameter (4514) get fixed texts
            // without the number.
            case(HASP_ACT_SERVER_PRODUCT_KEY_IS_LOCKED):
               retString = getString("key_locked");
               break;
            case(HASP_ACT_SERVER_PRODUCT_KEY_EXHAUSTED):
               retString = getString("no_more_activations");
               break;
            case(HASP_ACT_SERVER_INVALID_PARAMETER_SENT):
               retString = getString("bad_code");
               break;
            // Any code without a case ends here and is shown with its number through
            // unknown_hasp_error_fmt. This includes 0, 3000 and 3111.
            default:
               retString = String.format(getString("unknown_hasp_error_fmt"), status);
               break;
         }
         return retString;
      }
      
      /**
       * Builds the text for the status and shows it in a MessageDialog created with mainFrame. If
       * no text is produced, no dialog appears.
       */
      public static void showErrorMessage(Component mainFrame, int status)
      {
         String msg = getErrorString(status); 
         if (msg != null)
         {
            MessageDialog errorDialog = new MessageDialog(mainFrame, msg, null, 0, true, true);
            errorDialog.showDialog(true);
         }
      }
      private static String getString(String string)
      {
         // Every key is resolved against RegistrationApp's resources through the shared
         // ResourceProvider instance, so each key used above must exist there.
         return ResourceProvider.Factory.getInstance().getString(RegistrationApp.class, string);
      }
   }
