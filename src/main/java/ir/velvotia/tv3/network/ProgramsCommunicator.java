/*
 * Fetches content from a fixed set of REST endpoints and hands the results back through
 * dataloaderListner. Each static method builds a Communicator.CommunicatorListener, then
 * constructs a Communicator with the context, a URL, the GET type, optional parameters and that
 * listener; the Communicator object is never stored, so callers get no handle to it. When a body
 * arrives, most methods parse it with a fresh Gson into one model class and pass that object to
 * onDone as Object, so callers must cast to the type the chosen method produces; getBanner and
 * getLiveShow pass the raw string instead. Server and code errors are printed and mapped to
 * onError, a missing connection is forwarded, and pre-execute, progress and cancel events are
 * ignored, so a cancelled request gives the caller no callback. Each forward is guarded by a null
 * check on the listener, so passing null as the listener is accepted.
 */
package ir.velvotia.tv3.network;

import android.content.Context;

import com.google.gson.Gson;

import ir.velvotia.karinautils.network.Communicator;
import ir.velvotia.tv3.models.network.Groups;
import ir.velvotia.tv3.models.network.ImageModel;
import ir.velvotia.tv3.models.network.OneProgramModel;
import ir.velvotia.tv3.models.network.Program;
import ir.velvotia.tv3.models.network.SoundModel;
import ir.velvotia.tv3.models.network.SubTextModel;
import ir.velvotia.tv3.models.network.TextModel;
import ir.velvotia.tv3.models.network.VideoModel;
import ir.velvotia.tv3.util.AppValuesManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ProgramsCommunicator {


    /**
     * The argument to onDone depends on which method started the request: Groups, Program,
     * OneProgramModel, ImageModel, SoundModel, VideoModel, TextModel, SubTextModel, or String for
     * the banner and live-show requests.
     */
    public interface dataloaderListner {
        void onDone(Object result);

        void onNoInternetConnection();

        void onError();
    }

    /**
     * Requests the category list; on success the listener receives a Groups object built from the
     * whole body.
     */
    public static void getGroups(final Context ctx, final dataloaderListner listener) {
        Communicator.CommunicationType type = Communicator.CommunicationType.get;
        Communicator.CommunicatorListener comListener = new Communicator.CommunicatorListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDone(String result) {
                if (listener != null) {
                    Gson gson = new Gson();
                    // A malformed body makes fromJson throw, and nothing here catches it, so the
                    // exception leaves onDone and onError is never called for that case.
                    Groups groups = gson.fromJson(result, Groups.class);
                    listener.onDone(groups);
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {

            }

            // Server-side and local code failures collapse into the single onError callback, so
            // the caller cannot tell them apart.
            @Override
            public void onServerError(Exception ex) {
                // The stack trace goes to standard error only; the exception object is never
                // handed to the listener.
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCodeError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            // Kept apart from onError, so the caller can tell a missing connection from a failed
            // request.
            @Override
            public void onNoInternetConnection() {
                if (listener != null) {
                    listener.onNoInternetConnection();
                }
            }
        };
        // Passes null for params, unlike getOnePost, which passes a list.
        new Communicator(ctx, "http://api.example/wp-json/categories", type, null, comListener);

    }

    /**
     * Fetches one page of programs within a category and delivers it as a Program.
     */
    public static void getProgramsByGroupId(final Context ctx, final int id, int pageIndex, final dataloaderListner listener) {
        // Every method in this class selects the GET type; no other CommunicationType is used
        // here.
        Communicator.CommunicationType type = Communicator.CommunicationType.get;
        Communicator.CommunicatorListener comListener = new Communicator.CommunicatorListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDone(String result) {
                // The parse runs only when there is a listener to receive it, so a null listener
                // also skips the Gson work.
                if (listener != null) {
                    Gson gson = new Gson();
                    Program program = gson.fromJson(result, Program.class);
                    listener.onDone(program);
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onServerError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCodeError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNoInternetConnection() {
                if (listener != null) {
                    listener.onNoInternetConnection();
                }
            }
        };
        // The id and page are appended as path segments, so id 12 with pageIndex 3 ends in
        // programs/category/12/3; neither is bounds-checked, so a zero or negative page goes to
        // the server unchanged.
        new Communicator(ctx, "http://api.example/wp-json/programs/category/" + id + "/" + pageIndex, type, null, comListener);

    }

    /**
     * Fetches today's program list into a Program; this is the one handler that guards both a null
     * body and the parse.
     */
    public static void getTodayPrograms(final Context ctx, final dataloaderListner listener) {
        Communicator.CommunicationType type = Communicator.CommunicationType.get;
        Communicator.CommunicatorListener comListener = new Communicator.CommunicatorListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDone(String result) {
                // A null body produces no callback at all, and a parse failure is caught and
                // printed without calling onError, so in both cases the caller receives neither
                // onDone nor onError.
                if (result != null) {
                    try {
                        Gson gson = new Gson();
                        Program program = gson.fromJson(result, Program.class);
                        if (listener != null) {
                            listener.onDone(program);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onServerError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCodeError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNoInternetConnection() {
                if (listener != null) {
                    listener.onNoInternetConnection();
                }
            }
        };
        new Communicator(ctx, "http://api.example/wp-json/programs/today", type, null, comListener);

    }

    /**
     * Requests the featured programs and delivers them as a Program.
     */
    public static void getFeaturedPrograms(final Context ctx, final dataloaderListner listener) {
        Communicator.CommunicationType type = Communicator.CommunicationType.get;
        Communicator.CommunicatorListener comListener = new Communicator.CommunicatorListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDone(String result) {
                if (listener != null) {
                    Gson gson = new Gson();
                    // Uses the same Program model as the today and category requests; parse errors
                    // are not caught here.
                    Program program = gson.fromJson(result, Program.class);
                    listener.onDone(program);
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onServerError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCodeError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNoInternetConnection() {
                if (listener != null) {
                    listener.onNoInternetConnection();
                }
            }
        };
        new Communicator(ctx, "http://api.example/wp-json/programs/featured", type, null, comListener);
    }

    public static void getPosts(final Context ctx, final dataloaderListner listener) {
        Communicator.CommunicationType type = Communicator.CommunicationType.get;
        Communicator.CommunicatorListener comListener = new Communicator.CommunicatorListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDone(String result) {

                if (listener != null) {
                    Gson gson = new Gson();
                    // Although the request reads the programs path, the body is parsed as Groups,
                    // the same model getGroups uses for categories, so callers cast the result to
                    // Groups.
                    Groups groups = gson.fromJson(result, Groups.class);
                    listener.onDone(groups);
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onServerError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCodeError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNoInternetConnection() {
                if (listener != null) {
                    listener.onNoInternetConnection();
                }
            }
        };
        new Communicator(ctx, "http://api.example/wp-json/programs", type, null, comListener);
    }

    /**
     * Loads one program by id; for a logged-in user the request also names that user.
     */
    public static void getOnePost(final Context ctx, int id, final dataloaderListner listener) {
        // The only non-null parameter list in this class; it stays empty unless AppValuesManager
        // reports the Login state, in which case it carries the stored username under the key
        // username.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (AppValuesManager.getUserState(ctx) == AppValuesManager.userStates.Login) {
            params.add(new BasicNameValuePair("username", AppValuesManager.getUsername(ctx)));
        }
        Communicator.CommunicationType type = Communicator.CommunicationType.get;
        Communicator.CommunicatorListener comListener = new Communicator.CommunicatorListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDone(String result) {

                // The whole parse is wrapped, so a malformed body is printed and swallowed, and
                // the caller gets neither onDone nor onError.
                try {
                    Gson gson = new Gson();
                    OneProgramModel oneProgramModel = gson.fromJson(result, OneProgramModel.class);
                    if (listener != null) {
                        // The listener check sits inside the try, so an exception thrown by the
                        // caller's own onDone is also caught and only printed.
                        listener.onDone(oneProgramModel);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onServerError(Exception ex) {
                // Transport and code errors still reach onError; only failures inside onDone are
                // silenced.
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCodeError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }


            @Override
            public void onNoInternetConnection() {
                if (listener != null) {
                    listener.onNoInternetConnection();
                }
            }
        };
        // The post id is the last path segment, so 42 gives programs/42, and the params list is
        // handed to Communicator alongside the URL.
        new Communicator(ctx, "http://api.example/wp-json/programs/" + id, type, params, comListener);

    }

    /**
     * Fetches the gallery for a post id and delivers it as an ImageModel.
     */
    public static void getPostImages(final Context ctx, int id, final dataloaderListner listener) {
        Communicator.CommunicationType type = Communicator.CommunicationType.get;
        Communicator.CommunicatorListener comListener = new Communicator.CommunicatorListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDone(String result) {

                if (listener != null) {
                    Gson gson = new Gson();
                    // Images, sounds, videos, texts and subtexts all request the same galleries
                    // path for an id; only the model class differs, so the method the caller
                    // chooses decides how the one response is read.
                    ImageModel imageModels = gson.fromJson(result, ImageModel.class);
                    listener.onDone(imageModels);
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onServerError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCodeError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNoInternetConnection() {
                if (listener != null) {
                    listener.onNoInternetConnection();
                }
            }
        };
        // With id 7 the request goes to galleries/7; the id is not validated.
        new Communicator(ctx, "http://api.example/wp-json/galleries/" + id, type, null, comListener);

    }

    /**
     * Same galleries request as getPostImages, read as a SoundModel.
     */
    public static void getPostSounds(final Context ctx, int id, final dataloaderListner listener) {
        Communicator.CommunicationType type = Communicator.CommunicationType.get;
        Communicator.CommunicatorListener comListener = new Communicator.CommunicatorListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDone(String result) {

                if (listener != null) {
                    Gson gson = new Gson();
                    // Gson skips JSON keys that SoundModel lacks and leaves fields absent from the
                    // body at their defaults, so a partial match does not throw.
                    SoundModel sound = gson.fromJson(result, SoundModel.class);
                    listener.onDone(sound);
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onServerError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCodeError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNoInternetConnection() {
                if (listener != null) {
                    listener.onNoInternetConnection();
                }
            }
        };
        new Communicator(ctx, "http://api.example/wp-json/galleries/" + id, type, null, comListener);

    }

    /**
     * Same galleries request, read as the VideoModel hierarchy.
     */
    public static void getPostVideos(final Context ctx, int id, final dataloaderListner listener) {
        Communicator.CommunicationType type = Communicator.CommunicationType.get;
        Communicator.CommunicatorListener comListener = new Communicator.CommunicatorListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDone(String result) {

                if (listener != null) {
                    Gson gson = new Gson();
                    // Gallery and Video are filled from nested objects in the response; a body
                    // without those keys leaves them null rather than failing the parse.
                    VideoModel video = gson.fromJson(result, VideoModel.class);
                    listener.onDone(video);
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onServerError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCodeError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNoInternetConnection() {
                if (listener != null) {
                    listener.onNoInternetConnection();
                }
            }
        };
        new Communicator(ctx, "http://api.example/wp-json/galleries/" + id, type, null, comListener);

    }

    /**
     * Same galleries request, read as a TextModel.
     */
    public static void getPostTexts(final Context ctx, int id, final dataloaderListner listener) {
        Communicator.CommunicationType type = Communicator.CommunicationType.get;
        Communicator.CommunicatorListener comListener = new Communicator.CommunicatorListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDone(String result) {

                if (listener != null) {
                    Gson gson = new Gson();
                    // The parsed object is passed on without further checks; a parse error is not
                    // caught here.
                    TextModel text = gson.fromJson(result, TextModel.class);
                    listener.onDone(text);
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onServerError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCodeError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNoInternetConnection() {
                if (listener != null) {
                    listener.onNoInternetConnection();
                }
            }
        };
        new Communicator(ctx, "http://api.example/wp-json/galleries/" + id, type, null, comListener);

    }

    /**
     * Same galleries request, read as a SubTextModel.
     */
    public static void getPostSubTexts(final Context ctx, int id, final dataloaderListner listener) {
        Communicator.CommunicationType type = Communicator.CommunicationType.get;
        Communicator.CommunicatorListener comListener = new Communicator.CommunicatorListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDone(String result) {

                if (listener != null) {
                    Gson gson = new Gson();
                    // Like the other gallery handlers, an exception from this parse is not caught,
                    // so onError is not called for it.
                    SubTextModel subText = gson.fromJson(result, SubTextModel.class);
                    listener.onDone(subText);
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onServerError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCodeError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNoInternetConnection() {
                if (listener != null) {
                    listener.onNoInternetConnection();
                }
            }
        };
        new Communicator(ctx, "http://api.example/wp-json/galleries/" + id, type, null, comListener);

    }

    /**
     * Fetches the ads payload and delivers it unparsed.
     */
    public static void getBanner(final Context ctx, final dataloaderListner listener) {
        Communicator.CommunicationType type = Communicator.CommunicationType.get;
        Communicator.CommunicatorListener comListener = new Communicator.CommunicatorListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDone(String result) {
                if (listener != null) {
                    // No parsing: the raw response string goes straight to the listener, so the
                    // caller casts onDone's argument to String and decodes it; a null body is
                    // passed on as null.
                    listener.onDone(result);
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onServerError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCodeError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNoInternetConnection() {
                if (listener != null) {
                    listener.onNoInternetConnection();
                }
            }
        };
        new Communicator(ctx, "http://api.example/wp-json/ads", type, null, comListener);

    }

    /**
     * Fetches the stream payload and delivers it unparsed.
     */
    public static void getLiveShow(final Context ctx, final dataloaderListner listener) {
        Communicator.CommunicationType type = Communicator.CommunicationType.get;
        Communicator.CommunicatorListener comListener = new Communicator.CommunicatorListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDone(String result) {
                if (listener != null) {
                    // Same raw-string hand-off as getBanner; any reading of the stream body is
                    // left to the caller.
                    listener.onDone(result);
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onServerError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCodeError(Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onNoInternetConnection() {
                if (listener != null) {
                    listener.onNoInternetConnection();
                }
            }
        };
        new Communicator(ctx, "http://api.example/wp-json/stream", type, null, comListener);

    }
}
