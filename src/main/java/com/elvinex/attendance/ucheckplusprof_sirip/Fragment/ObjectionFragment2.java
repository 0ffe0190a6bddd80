/*
 * Shows one attendance objection for a lecture week and lets the user file it, cancel it or
 * download its attachments. On view creation it asks the server for the objection's state, then
 * shows an entry form (status 1) or a read-only result panel with server attachments (status 2 or
 * 3). Files picked in the form are checked and kept as tagged rows. On submit their paths are
 * Base64-encoded on a background task, and the JSON array is passed through a Handler message to
 * the POST that saves the objection. All requests share the inherited queue and retry policy, and
 * one loading-dialog field.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.BaseFragmentActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.RegistUserActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.AttachFileListAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.ObjectionReasonSpinnerAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.SimpleDividerItemDecoration;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.InputStreamVolleyRequest;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.RealPathUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_Attachment.AttachFileItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_AttendViewingDetailItem.AttendLectureViewingDetailItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_ObjectionCode.ObjectionReasonSpinnerItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The click handlers and server callbacks share state on the main thread: the views bound in
 * bindEvent, the lecture items from the arguments, and mObjectionStatus set by the detail
 * response. mPolicy and mRequestQueue, used by every request here, are not declared in this class
 * and are inherited.
 */
public class ObjectionFragment2 extends BaseFragment
{
    /**
     * mEntryLL holds the entry form and mResultLL the read-only result. The detail response makes
     * one of them visible and hides the other. Before the response arrives, both keep their layout
     * defaults.
     */
    private LinearLayout mEntryLL,mResultLL;
    /**
     * Wraps the RecyclerView of server-side attachments. Its height is set from the attachment
     * count when the status is 2 or 3.
     */
    private LinearLayout mAttachmentFileBlockLL;
    /**
     * These four result fields show the status text, the reason label looked up in the code list,
     * the stored objection detail and the reply. They are filled only when the status is 2 or 3.
     */
    private EditText mResultStatusEt;
    private EditText mResultReasonEt;
    private EditText mResultReasonContentsEt;
    private EditText mResultResultContentsEt;
    /**
     * Holds the files picked on this device as rows, and each row's tag holds the absolute file
     * path. This container is the only record of pending attachments. The send button, and the
     * duplicate, count and delete logic in setAttachFileUri, all read it.
     */
    private LinearLayout mObjectionFileAttachmentLL;
    /**
     * Outer row around the picker area. The attach_show_yn flag of the detail response shows or
     * hides it, and notifyFileAttachParentCellHeight resizes it as rows are added or removed.
     */
    private LinearLayout mObjectionFileAttachmentParentLL;
    private EditText mObjectionTargetEt,mObjectionContentsEt;
    private Spinner mEntryReasonSpinner;
    /**
     * The attach button and the empty-text view both launch the same picker. The button's measured
     * height is also the unit row height that notifyFileAttachParentCellHeight multiplies by the
     * row count.
     */
    private RelativeLayout mObjectionAttachBtnRL;
    private TextView mObjectionFileEmptyTv;
    private Button mObjectionSendBtn;
    private Button mObjectionCloseBtn;
    private Button mObjectionDeleteBtn;

    /**
     * These are the what-values handled by mObjectionHandler, and they only need to differ from
     * each other. MAKE_PARAMS_SUCCESS carries the wrapped attachment JSON, and BACK_TO_THE_PARENT
     * carries nothing.
     */
    private final int MAKE_PARAMS_SUCCESS = 18;
    private final int BACK_TO_THE_PARENT = 19;

    /**
     * Request code for the file picker. The picker is started through the activity's
     * startActivityForResult, so the result goes to the activity's onActivityResult, not to this
     * fragment. setAttachFileUri is the public entry point that takes the returned Intent.
     */
    public final static int FILE_ATTACHMENT_REQ_CODE = 1818;

    /**
     * 제한 파일 사이즈 (바이트 단위) - 5MB
     */
    private final int RESTRICT_FILE_SIZE_IN_BYTES = 5 * (1024 * 1024);

    /**
     * 제출 제한 파일 개수
     */
    private final int RESTRICT_FILE_COUNT = 5;

    /**
     * API 에서 제출 가능한 파일 확장자 목록
     */
    private final String [] ALLOW_FILE_EXTENSION = {"png","jpg","jpeg","gif","zip","rar","bmp","wav","mp3","mp4","pdf","xlsx","pptx","docx","xls","ppt","doc","txt"};

    /**
     * 이미지로 취급하는 파일 확장자 목록
     */
    private final String [] IMAGE_FILE_EXTENSION = {"png","jpg","jpeg","gif","bmp"};
    /**
     * Backs the reason spinner, and the adapter holds this same list instance. For status 1 the
     * list is cleared and refilled from objection_cd_list, then notifyDataSetChanged updates the
     * spinner. Index 0 is always a placeholder with an empty code, and the send button rejects
     * that choice.
     */
    private ArrayList<ObjectionReasonSpinnerItem> mSpinnerItemArr = new ArrayList<>();
    private ObjectionReasonSpinnerAdapter mReasonSpinnerAdapter;
    /**
     * The item last reported by the spinner listener. requestSendObjection sends its code as
     * objection_cd. The send button checks the item at getSelectedItemPosition, so both point to
     * the same choice once the spinner has reported a selection.
     */
    private ObjectionReasonSpinnerItem mCurrentReasonItem;
    /**
     * Stays 0 until the detail response sets it. Status 1 selects the entry form and 2 or 3 the
     * result panel. The cancel button proceeds only when the value is exactly 2.
     */
    private int mObjectionStatus;

    /**
     * Every request identifies the objection with lecture_no from mLecItem, and class_no and
     * lecture_week from mLecDetailItem. The save request also sends attend_type, and the detail
     * request sends the detail item's objection_status.
     */
    private AttendanceLectureItem mLecItem;
    private AttendLectureViewingDetailItem mLecDetailItem;
    /**
     * Sent when saving as is_cascade_yn, "Y" when true and "N" when false.
     */
    private boolean mIsCascade;

    /**
     * Attachments already stored on the server, shown in the result panel and separate from the
     * rows in mObjectionFileAttachmentLL. The adapter shares this list, so it must be changed in
     * place and followed by notifyDataSetChanged.
     */
    private ArrayList<AttachFileItem> mAttachmentFileArr;
    private RecyclerView mAttachmentLv;
    private LinearLayout mObjectionAttachmentBlockLL;
    private AttachFileListAdapter mAttachFileListAdapter;

    /**
     * One progress-dialog field is used by every request and by the encoding task. Each start
     * assigns a new dialog here, and dismissLoadingDialog closes whichever instance the field
     * holds at that moment.
     */
    private ProgressDialog mLoadingDialog;

    /**
     * The system uses this no-argument constructor when it recreates the fragment. The fields stay
     * unset until onCreate reads them from the arguments Bundle, so the arguments must already
     * hold the three keys.
     */
    public ObjectionFragment2() {
    }

    /**
     * Stores the values in fields and in the arguments under LEC_ITEM, LEC_DETAIL_ITEM and
     * OBJECTION_CASCADE_FLAG. These keys must match the ones read in onCreate. The lint
     * suppression is there because fragments are expected to have only a no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public ObjectionFragment2(AttendanceLectureItem lecItem, AttendLectureViewingDetailItem lecDetailItem ,boolean isCascade)
    {
        this.mLecItem = lecItem;
        this.mLecDetailItem = lecDetailItem;
        this.mIsCascade = isCascade;
        //  화면이 다시 만들어질 때도 쓰도록 인자로도 남긴다.
        setArguments(new Bundle());
        getArguments().putParcelable("LEC_ITEM", lecItem);
        getArguments().putParcelable("LEC_DETAIL_ITEM", lecDetailItem);
        getArguments().putBoolean("OBJECTION_CASCADE_FLAG", isCascade);
    }

    /**
     * Replaces the fields with the values parcelled into the arguments. A freshly built instance
     * and a recreated one therefore end up with the same lecture data before any view is bound.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mLecItem = getArguments().getParcelable("LEC_ITEM");
        mLecDetailItem = getArguments().getParcelable("LEC_DETAIL_ITEM");
        mIsCascade = getArguments().getBoolean("OBJECTION_CASCADE_FLAG");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the view without attaching it to the container. bindEvent then wires every view
        // and queues the detail request before the view is returned.
        View objectionView = inflater.inflate(R.layout.objection_fragment2,null,false);
        bindEvent(objectionView);
        return objectionView;
    }

    /**
     * Binds all views and installs the listeners. It then puts the course name and user name in
     * the target field and sets up the server-attachment list. The last step starts
     * requestObjectionDetail, whose response decides which panel is shown and fills the spinner or
     * result fields.
     */
    private void bindEvent(View view)
    {
        mEntryLL = (LinearLayout) view.findViewById(R.id.objection_entry_ll);
        mResultLL = (LinearLayout) view.findViewById(R.id.objection_result_ll);
        mAttachmentFileBlockLL = (LinearLayout) view.findViewById(R.id.objection_file_attachment_inner_ll);
        mResultStatusEt = (EditText) view.findViewById(R.id.objection_result_status_et);
        mResultReasonEt = (EditText) view.findViewById(R.id.objection_result_reason_et);
        mResultReasonContentsEt = (EditText) view.findViewById(R.id.objection_result_reason_contents_et);
        mResultResultContentsEt = (EditText) view.findViewById(R.id.objection_result_result_contents_et);
        mObjectionFileAttachmentLL = (LinearLayout) view.findViewById(R.id.objection_file_attachment_ll);
        mObjectionFileAttachmentParentLL = (LinearLayout) view.findViewById(R.id.objection_attachment_parent_row_ll);
        mObjectionTargetEt = (EditText) view.findViewById(R.id.objection_target_et);
        mObjectionContentsEt = (EditText) view.findViewById(R.id.objection_contents_et);
        mEntryReasonSpinner = (Spinner) view.findViewById(R.id.objection_method_spinner);
        mObjectionAttachBtnRL = (RelativeLayout) view.findViewById(R.id.objection_file_attachment_btn_rl);
        mObjectionFileEmptyTv = (TextView) view.findViewById(R.id.objection_file_field_empty_tv);
        mObjectionSendBtn = (Button) view.findViewById(R.id.objection_send_btn);
        mObjectionCloseBtn = (Button) view.findViewById(R.id.objection_result_close_btn);
        mObjectionDeleteBtn = (Button) view.findViewById(R.id.objection_result_delete_btn);

        // The adapter is built over mSpinnerItemArr while that list is still empty. It only gets
        // entries when a status 1 detail response refills the list.
        mReasonSpinnerAdapter = new ObjectionReasonSpinnerAdapter(getActivity(),android.R.layout.simple_spinner_item,mSpinnerItemArr);
        mEntryReasonSpinner.setAdapter(mReasonSpinnerAdapter);
        mEntryReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Keeps mCurrentReasonItem in step with the spinner, so that getParams in
                // requestSendObjection can read the chosen code when Volley builds the body.
                mCurrentReasonItem = mSpinnerItemArr.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Do Nothing
            }
        });

        // 파일 첨부 버튼을 클릭했을 때
        mObjectionAttachBtnRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT)
                        .setType("*/*")
                        .addCategory(Intent.CATEGORY_OPENABLE);

                getActivity().startActivityForResult(getContentIntent,FILE_ATTACHMENT_REQ_CODE);
            }
        });

        // 파일 없음 텍스트뷰를 클릭했을 때도 첨부 팝업창을 나타낸다
        mObjectionFileEmptyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT)
                        .setType("*/*")
                        .addCategory(Intent.CATEGORY_OPENABLE);

                getActivity().startActivityForResult(getContentIntent,FILE_ATTACHMENT_REQ_CODE);
            }
        });

        // 닫기 버튼을 클릭했을 때
        mObjectionCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the host activity and saves nothing. Pending rows and typed
                // text are discarded.
                getActivity().finish();
            }
        });

        // 취소 버튼을 클릭했을 때
        mObjectionDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling is allowed only for status 2. Status 3, and the initial 0 before the
                // detail response arrives, both take the else branch and show the already-finished
                // message.
                if(mObjectionStatus == 2)
                {
                    //최종 확인
                    AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(getContext());
                    deleteBuilder.setTitle(getString(R.string.dialog_tag));
                    deleteBuilder.setMessage(getString(R.string.delete_objection_confirm_msg));
                    deleteBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // requestObjectionCancel runs only after the user confirms this
                            // dialog, and the negative button just closes it.
                            requestObjectionCancel();
                        }
                    });
                    deleteBuilder.setNegativeButton(getString(R.string.cancel_btn), null);
                    // A dialog cannot be shown on an activity that is finishing, so showing it is
                    // skipped in that case. The same check guards the other dialogs in this
                    // fragment.
                    if(!getActivity().isFinishing())
                        deleteBuilder.show();
                }
                else
                {
                    AlertDialog.Builder impossibleDeleteBuilder = new AlertDialog.Builder(getContext());
                    impossibleDeleteBuilder.setTitle(getString(R.string.dialog_tag));
                    impossibleDeleteBuilder.setMessage(getString(R.string.error_api_objection_is_finished));
                    impossibleDeleteBuilder.setPositiveButton(getString(R.string.ok),null);
                    if(!getActivity().isFinishing())
                        impossibleDeleteBuilder.show();
                }
            }
        });

        // 제출 버튼을 클릭했을 때
        mObjectionSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order: target text, then reason code, then contents. The
                // first failure stops the click. The reason check uses a toast, while the other
                // two use showAlertDialog with isFinish false.
                if(TextUtils.isEmpty(mObjectionTargetEt.getText().toString()))
                {
                    showAlertDialog(getString(R.string.dialog_tag),getString(R.string.subject_is_empty_warning),false);
                    return;
                }

                // 선택된 아이템
                ObjectionReasonSpinnerItem item = mSpinnerItemArr.get(mEntryReasonSpinner.getSelectedItemPosition());
                // Index 0 is the placeholder whose code is empty, so leaving the spinner there
                // produces the no-reason toast and nothing is sent.
                String itemSelectedCode = item.objectionReasonCode;
                if(TextUtils.isEmpty(itemSelectedCode))
                {
                    Toast.makeText(getActivity(),getActivity().getString(R.string.objection_no_reason),Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(mObjectionContentsEt.getText().toString()))
                {
                    showAlertDialog(getString(R.string.dialog_tag),getString(R.string.contents_is_empty_warning),false);
                    return;
                }

                // Pending attachments are collected from the row tags rather than from a separate
                // list, and a row whose tag string is empty is skipped. The list is final so the
                // dialog callback can hand it to the task.
                final ArrayList<String> filePathArr = new ArrayList<>();
                for(int i=0; i<mObjectionFileAttachmentLL.getChildCount(); i++)
                {
                    if(!TextUtils.isEmpty(mObjectionFileAttachmentLL.getChildAt(i).getTag().toString()))
                    {
                        // 태그에 보관된 파일 경로를 사용한다.
                        filePathArr.add(mObjectionFileAttachmentLL.getChildAt(i).getTag().toString());
                    }
                }

                AlertDialog.Builder sendBuilder = new AlertDialog.Builder(getActivity());
                sendBuilder.setTitle(getString(R.string.dialog_tag));
                sendBuilder.setMessage(getString(R.string.objection_confirm_message));
                sendBuilder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Encoding runs off the main thread. The save request is sent only after
                        // onPostExecute posts MAKE_PARAMS_SUCCESS to mObjectionHandler, so the
                        // form values are read when Volley builds the body, not at this click.
                        new MakeParamsAsyncTask().execute(filePathArr);
                    }
                });
                sendBuilder.setNegativeButton(getString(R.string.cancel_btn), null);
                if(!getActivity().isFinishing())
                    sendBuilder.show();
            }
        });

        //===== DEFAULT DATA BIND START =====//
        mObjectionTargetEt.setText(mLecItem.curriculum_nm + " (" + CurrentUserData.getInstance().getUserName() + ")");
        //===== DEFAULT DATA BIND END =====//

        //===== ATTACHMENT LIST START =====//
        mObjectionAttachmentBlockLL = (LinearLayout) view.findViewById(R.id.objection_attach_file_ll);
        mAttachmentLv = (RecyclerView) view.findViewById(R.id.objection_file_attachment_lv);
        // The list starts empty on each view creation. For status 2 or 3 the detail response
        // appends the server's attachments to it.
        mAttachmentFileArr = new ArrayList<>();
        mAttachFileListAdapter = new AttachFileListAdapter(mAttachmentFileArr,getContext());
        mAttachmentLv.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        mAttachmentLv.setLayoutManager(new LinearLayoutManager(getContext()));
        mAttachmentLv.setItemAnimator(new DefaultItemAnimator());
        mAttachmentLv.setAdapter(mAttachFileListAdapter);
        // Tapping a server attachment logs its identifiers and asks for confirmation. On OK it
        // calls requestFileDownload with the tapped item, whose fileId and fileNo form the
        // download query.
        mAttachFileListAdapter.setOnAttachFileListEventListener(new AttachFileListAdapter.OnAttachFileListEventListener() {
            @Override
            public void onListItemSelected(int position, final AttachFileItem item)
            {
                ULog.i("file_name : " + item.fileName);
                ULog.i("file_no : " + item.fileNo);
                ULog.i("file_id : " + item.fileId);

                AlertDialog.Builder attachedFileClickBuilder = new AlertDialog.Builder(getContext());
                attachedFileClickBuilder.setTitle(getString(R.string.dialog_tag));
                attachedFileClickBuilder.setMessage(String.format(getString(R.string.attached_file_confirm_msg),item.fileName));
                attachedFileClickBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //===== FILE DOWNLOAD BY VOLLEY START =====//
                        requestFileDownload(item);
                        //===== FILE DOWNLOAD BY VOLLEY END =====//
                    }
                });
                attachedFileClickBuilder.setNegativeButton(getString(R.string.cancel_btn), null);
                attachedFileClickBuilder.show();
            }
        });
        //===== ATTACHMENT LIST END =====//

        requestObjectionDetail();
    }

    /**
     * 첨부 파일을 다운로드하는 메소드
     * @param item
     */
    private void requestFileDownload(final AttachFileItem item)
    {
        // The loading dialog is shown before the request is queued. The success listener dismisses
        // it in its finally block, and the error listener dismisses it directly.
        mLoadingDialog = ProgressDialog.show(getContext(),getString(R.string.system_in_progress),getString(R.string.system_in_request) + "\n" + getString(R.string.waiting));
        String base_url = CurrentUserData.getInstance().getCustomerUrl();
        // The URL is the customer base URL plus the download path, with file_id and file_no as
        // query parameters. For example, fileId "A" and fileNo "2" append "?file_id=A&file_no=2".
        // The request is sent as POST with the identifiers in the URL.
        final StringBuilder url = new StringBuilder(base_url + UrlDefine.REQ_FILE_DOWNLOAD)
                .append("?file_id=" + item.fileId).append("&file_no=" + item.fileNo);

        // InputStreamVolleyRequest hands the response body to this listener as a byte array, and
        // the whole file is held in memory before anything is written.
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.POST, url.toString(),
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        FileOutputStream out = null;

                        try
                        {
                            // A null body writes nothing and shows no toast, and the dialog is
                            // still dismissed in finally.
                            if (response!=null)
                            {
                                //===== FILE DOWNLOAD START =====//
                                String path = Environment.getExternalStorageDirectory().toString() + "/" +
                                        Environment.DIRECTORY_DOWNLOADS;

                                // The file name sent by the server is resolved inside the external
                                // Downloads directory. resolveDownloadFile throws IOException for
                                // a name that leads outside that directory. The outer catch then
                                // only logs it, so nothing is written or opened.
                                File file = resolveDownloadFile(path, item.fileName);
                                try
                                {
                                    out = new FileOutputStream(file);
                                }
                                catch (Exception e)
                                {
                                    // If the primary location cannot be opened, the same name is
                                    // resolved under a second Downloads path and opened there. If
                                    // that also throws, the exception goes to the outer catch and
                                    // only the log records it.
                                    String otherPath = "mnt/sdcard/" + Environment.DIRECTORY_DOWNLOADS;
                                    File otherFile = resolveDownloadFile(otherPath, item.fileName);
                                    out = new FileOutputStream(otherFile);
                                    //  열 파일도 실제로 쓴 곳으로 바꾼다.
                                    file = otherFile;
                                }

                                // The whole body is written in one call. A file of the same name
                                // is replaced, because FileOutputStream truncates unless it is
                                // opened in append mode.
                                out.write(response);
                                out.close();

                                Toast.makeText(getContext(),getString(R.string.attached_file_download_finished),Toast.LENGTH_LONG).show();
                                // The URI is built from the file actually written, so after the
                                // fallback it points to the second location. CommonUtil.openFile
                                // is then given that URI and the context.
                                Uri uri = Uri.fromFile(file);
                                CommonUtil.openFile(uri,getContext());
                                //===== FILE DOWNLOAD END =====//
                            }
                        }
                        catch (Exception e)
                        {
                            ULog.e("file download error : " + e.getMessage());
                        }
                        finally
                        {
                            // out is closed again here because an exception may have skipped the
                            // earlier close. Closing an already closed FileOutputStream has no
                            // effect, and any exception at this point is swallowed.
                            if(out != null)
                            {
                                try
                                {
                                    out.close();
                                }
                                catch (Exception e)
                                {
                                    //Nothing..
                                }
                            }

                            dismissLoadingDialog();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                ULog.e("file download error onErrorResponse : " + volleyError.getMessage());
                volleyError.printStackTrace();
            }
        }, null);
        // Uses the inherited retry policy and request queue, as every request in this fragment
        // does.
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }

    /**
     * 다운로드 폴더 안의 파일 경로를 만드는 메소드
     * @param baseDir
     * @param fileName
     */
    private File resolveDownloadFile(String baseDir, String fileName) throws IOException
    {
        // Compares canonical paths, which resolve "." and ".." segments. The target is accepted
        // only if its canonical path starts with the base's canonical path plus a separator. With
        // base "/x/Download", "a.pdf" gives "/x/Download/a.pdf" and passes. "../a.pdf" gives
        // "/x/a.pdf" and throws. "." resolves to the base itself and throws too.
        File base = new File(baseDir);
        File target = new File(base, fileName);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if(!targetPath.startsWith(basePath + File.separator))
            throw new IOException("Invalid file name : " + fileName);
        return target;
    }

    /**
     * 확인 버튼 하나짜리 다이얼로그를 나타내는 메소드
     * @param title
     * @param msg
     * @param isFinish
     */
    protected void showAlertDialog(String title,String msg, final boolean isFinish)
    {
        try
        {
            // Builds a one-button dialog. With isFinish true, back cannot dismiss it and
            // confirming finishes the activity; otherwise confirming only closes it. Any exception
            // while building or showing it is logged and not rethrown. Every caller in this
            // fragment passes false.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setCancelable(!isFinish);
            builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(isFinish)
                        getActivity().finish();
                }
            });

            if(!getActivity().isFinishing())
                builder.show();
        }
        catch (Exception e)
        {
            ULog.e("다이얼로그를 표시할 수 없습니다 : " + e.getMessage());
        }
    }

    /**
     * 첨부한 파일을 백그라운드 쓰레드에서 Base64로 인코딩하고
     * Array로 리턴하는 클래스
     * */
    class MakeParamsAsyncTask extends AsyncTask<ArrayList<String>,String,JSONArray>
    {
        /**
         * Runs a confirmed submit: onPreExecute and onPostExecute on the main thread, encoding in
         * between. The task is started once per confirmation with one list of file paths.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Assigns a new loading dialog to the shared field. onPostExecute closes it before the
            // save request opens its own.
            mLoadingDialog = ProgressDialog.show(getContext(), getString(R.string.system_in_progress), getString(R.string.load_file_now) + "\n" + getString(R.string.waiting));
        }

        @Override
        protected JSONArray doInBackground(ArrayList<String>... arrPath)
        {
            // Only the first list is used, because execute is called with a single ArrayList of
            // paths.
            ArrayList<String> fileArr = arrPath[0];
            JSONArray encodedFileArr = new JSONArray();
            JSONObject object;

            // Each path is handled on its own. A missing file is logged and skipped, and a file
            // whose encoding block throws is left out. The returned array can therefore be shorter
            // than the input, and it is empty when no row was attached.
            for(int i=0; i<fileArr.size(); i++)
            {
                File file = new File(fileArr.get(i));
                if(file.exists())
                {
                    // For example, "IMG.JPG" is lowercased to "img.jpg", which ends with ".jpg",
                    // so it is treated as an image. A name such as "jpg" with no dot is not.
                    boolean isImageFile = false;
                    // Image detection compares the lower-cased extension, the text after the last
                    // dot, with each entry of IMAGE_FILE_EXTENSION.
                    for(int j=0; j<IMAGE_FILE_EXTENSION.length; j++)
                    {
                        //소문자로 변환 (이미지 확장자 체크)
                        String lowercaseFileName = file.getName().toLowerCase();
                        //이미지 파일이라면
                        if(lowercaseFileName.endsWith("." + IMAGE_FILE_EXTENSION[j]))
                        {
                            isImageFile = true;
                            break;
                        }
                    }

                    object = new JSONObject();
                    String fileName = file.getName();
                    // fileExt is the text after the last dot. "scan.final.pdf" splits into three
                    // parts and gives "pdf", while a name with no dot gives the whole name.
                    String fileExt = fileName.split("\\.")[fileName.split("\\.").length -1];

                    // 파일의 MIME_TYPE
                    String fileMimeType = CommonUtil.getMimeType(getContext(),Uri.fromFile(file));
                    long fileSize;
                    byte [] decodedByte;
                    // The MIME type from CommonUtil.getMimeType fills the fileType field. It is
                    // also formatted into UrlDefine.BASE64_PREFIX, which is placed in front of the
                    // encoded content.
                    String prefix = String.format(UrlDefine.BASE64_PREFIX,fileMimeType);

                    //===== BINARY ENCODE START =====//
                    if(isImageFile)
                    {
                        ULog.e("이미지 파일 발견, 필요하다면 리사이즈한다.");

                        //비트맵으로 리사이즈 할 것임
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 4 makes BitmapFactory decode at a quarter of the width and
                        // height, a sixteenth of the pixels. A 4000x3000 photo decodes to 1000x750
                        // before the resize step.
                        options.inSampleSize = 4;
                        Bitmap resizeThis = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
                        boolean isWidth = false;

                        // isWidth is true only when the width is strictly greater than the height,
                        // so square and portrait images pass false.
                        if(resizeThis.getWidth() > resizeThis.getHeight())
                            isWidth = true;

                        // The decoded bitmap, the value 1024 and isWidth go to
                        // CommonUtil.getResizedBitmap. The result is converted to bytes by
                        // CommonUtil.bitmapToByteArray, so images are sent re-encoded rather than
                        // as the original file.
                        Bitmap resizedBitmap = CommonUtil.getResizedBitmap(resizeThis,1024,isWidth);
                        decodedByte = CommonUtil.bitmapToByteArray(resizedBitmap);
                        // For images, fileSize is the length of the re-encoded bytes, not the size
                        // on disk, so it matches the content actually sent.
                        fileSize = decodedByte.length;
                    }
                    else
                    {
                        ULog.e("이미지 파일이 아니다. 내용 그대로 보낸다.");

                        // For other files, fileSize is the length on disk and the bytes are sent
                        // unchanged.
                        fileSize = file.length();

                        InputStream inputStream = null;
                        ByteArrayOutputStream byteArrayOutputStream = null;

                        try
                        {
                            inputStream = new FileInputStream(file);
                            // Reads the whole file into memory in 8192-byte chunks. The 5 MB check
                            // in setAttachFileUri limits each file when it is picked.
                            byte[] buf = new byte[8192];
                            byteArrayOutputStream = new ByteArrayOutputStream();

                            int len = 0;
                            while((len = inputStream.read(buf)) != -1)
                            {
                                byteArrayOutputStream.write(buf,0,len);
                            }
                            byteArrayOutputStream.flush();

                            decodedByte = byteArrayOutputStream.toByteArray();

                            inputStream.close();
                            byteArrayOutputStream.close();
                        }
                        catch (Exception e)
                        {
                            // A failed read leaves decodedByte null. The finally block still
                            // closes both streams, and the encode step below then throws, so the
                            // catch there leaves this file out.
                            decodedByte = null;
                            ULog.e("파일 리딩 실패 : " + e.getMessage());
                        }
                        finally
                        {
                            try
                            {
                                if(inputStream != null)
                                    inputStream.close();
                                if(byteArrayOutputStream != null)
                                    byteArrayOutputStream.close();
                            }
                            catch (Exception e)
                            {
                                ULog.e("파일 리딩 메모리 반환 실패 : " + e.getMessage());
                            }
                        }
                    }
                    //===== BINARY ENCODE END =====//

                    //===== STRING ENCODE START =====//
                    try
                    {
                        // fileContent is the prefix followed by the Base64 text. Base64.DEFAULT
                        // inserts line breaks into long output, so the content spans several
                        // lines.
                        String base64 = new StringBuilder()
                                .append(prefix)
                                .append(Base64.encodeToString(decodedByte,Base64.DEFAULT))
                                .toString();
                        // Each entry carries fileName, fileExt, fileType, fileSize and
                        // fileContent. The object is added to the array only after all five puts
                        // succeed.
                        object.put("fileName",fileName);
                        object.put("fileExt",fileExt);
                        object.put("fileType",fileMimeType);
                        object.put("fileSize",fileSize);
                        object.put("fileContent",base64);
                        encodedFileArr.put(object);

                        ULog.d(fileName + " 처리 완료, 파일크기 : " + fileSize);
                    }
                    catch (Exception e)
                    {
                        ULog.e("파일 첨부 실패 : " + e.getMessage());
                    }
                    //===== STRING ENCODE END =====//
                }
                else
                {
                    ULog.e("file not exist!! : " + fileArr.get(i));
                }
            }

            // AsyncTask delivers this array to onPostExecute on the main thread.
            return encodedFileArr;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray)
        {
            super.onPostExecute(jsonArray);
            // Closes the encoding dialog before the save request shows its own, so the two never
            // stack.
            dismissLoadingDialog();

            // Wraps the array under objection_attach and posts it as MAKE_PARAMS_SUCCESS.
            // handleMessage then starts requestSendObjection from the main looper's queue.
            JSONObject paramsObj = makeAttachFileParams(jsonArray);
            Message msg = Message.obtain(mObjectionHandler,MAKE_PARAMS_SUCCESS,paramsObj);
            mObjectionHandler.sendMessage(msg);
        }
    }

    /**
     * Created with no Looper argument, the Handler binds to the thread that builds the fragment,
     * normally the main thread. Both the send request and the delayed finish therefore run there.
     */
    private Handler mObjectionHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MAKE_PARAMS_SUCCESS:
                    JSONObject sendParams = (JSONObject) msg.obj;
                    // msg.obj is the object made by makeAttachFileParams. It is passed on so
                    // getParams can read its objection_attach array.
                    requestSendObjection(sendParams);
                    break;

                // Sent 500 ms after the save confirmation is acknowledged. It finishes the host
                // activity, returning to the previous screen.
                case BACK_TO_THE_PARENT:
                    getActivity().finish();
                    break;
            }
        }
    };

    /**
     * 인코딩된 첨부 파일 배열을 전송 파라매터 객체로 감싸는 메소드.
     * @param jsonArray 인코딩된 첨부 파일 목록
     * */
    private JSONObject makeAttachFileParams(JSONArray jsonArray)
    {
        // A null array becomes an empty one, so objection_attach is present on the normal path.
        // For example, two encoded files give {"objection_attach":[{...},{...}]}. If put throws,
        // an error dialog is shown and an empty object is returned.
        JSONObject paramsObj = new JSONObject();
        try
        {
            if(jsonArray == null)
                jsonArray = new JSONArray();
            paramsObj.put("objection_attach",jsonArray);
        }
        catch (Exception e)
        {
            showAlertDialog(getString(R.string.error),e.getMessage(),false);
            paramsObj = new JSONObject();
        }
        return paramsObj;
    }

    private void requestObjectionCancel()
    {
        // Shows the shared loading dialog before queuing. The response listener closes it in
        // finally, and the error listener closes it directly.
        mLoadingDialog = ProgressDialog.show(getContext(),getString(R.string.system_in_progress),getString(R.string.system_in_request) + "\n" + getString(R.string.waiting));
        String base_url = CurrentUserData.getInstance().getCustomerUrl();

        // POSTs to the cancel path. The response is parsed as JSON and its result field selects
        // the branch.
        StringRequest request = new StringRequest(Request.Method.POST,base_url + UrlDefine.REQ_OBJECTION_CANCEL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try
                        {
                            ULog.i("requestObjectionCancel : " + response.toString());

                            JSONObject responseObj = new JSONObject(response);
                            // optInt gives 0 when result is missing or not a number, so such a
                            // response takes the error branch. A missing value there then shows
                            // the network-error toast. A result other than 0 or 1 matches no case
                            // and only closes the dialog.
                            int result = responseObj.optInt("result");

                            switch (result)
                            {
                                case 0:
                                    //서버에서 에러발생
                                    String resCode = responseObj.optString("value");
                                    /*
                                    * 토큰 무효(error.api.tokeninvalid) 또는
                                    *  단말기 오류(error.api.incorrect_phone)인
                                    *   경우에는 회원가입 화면으로 가요~~~.
                                    * */
                                    if(TextUtils.isEmpty(resCode))
                                    {
                                        Toast.makeText(getContext(),getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                                    }
                                    else if("error.api.tokeninvalid".equalsIgnoreCase(resCode) || "error.api.incorrect_phone".equalsIgnoreCase(resCode))
                                    {
                                        // Token and phone errors go to tokenInvalidProc, which
                                        // clears the stored user and opens the registration
                                        // screen. Other codes are turned into messages by
                                        // CommonUtil.getResultMsgResFromResultString.
                                        tokenInvalidProc();
                                    }
                                    else
                                    {
                                        //에러 메시지 변경
                                        String serverMessage = CommonUtil.getResultMsgResFromResultString(resCode,getContext());
                                        Toast.makeText(getContext(),serverMessage,Toast.LENGTH_SHORT).show();
                                        ULog.e("[오류] 이의신청 철회 통신 실패 , result : " + result + " msg : " + resCode.toString());
                                    }
                                    break;

                                case 1:
                                    //성공
                                    Toast.makeText(getContext(),getString(R.string.delete_objection_done_msg),Toast.LENGTH_SHORT).show();
                                    // After a successful cancel, the toast is shown and the host
                                    // activity is finished; the detail is not reloaded.
                                    getActivity().finish();
                                    break;
                            }
                        }
                        catch (Exception e)
                        {
                            ULog.e("[오류] 이의신청 철회 통신 실패 : " + e.getMessage());
                        }
                        finally
                        {
                            // Runs after tokenInvalidProc too, which has already dismissed the
                            // dialog. The isShowing check in dismissLoadingDialog makes the second
                            // call do nothing.
                            dismissLoadingDialog();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        Toast.makeText(getContext(),getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                        dismissLoadingDialog();
                    }
                }
        )

        // 이의신청 철회
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the POST body, so these values are read at
                // send time. The objection is identified by token, lecture_no, class_no and
                // lecture_week, with user_type "P".
                Map<String, String> params = new HashMap<>();

                params.put("token", CurrentUserData.getInstance().getToken());
                params.put("lno", String.valueOf(mLecItem.lecture_no));
                params.put("cno", mLecDetailItem.class_no);
                params.put("lecture_week", String.valueOf(mLecDetailItem.lecture_week));
                params.put("user_type", "P");

                return params;
            }
        };
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }

    private void requestObjectionDetail()
    {
        // Shows the loading dialog while the detail loads. Every response branch ends in the
        // finally block below, which dismisses it.
        mLoadingDialog = ProgressDialog.show(getContext(),getString(R.string.system_in_progress),getString(R.string.system_in_request) + "\n" + getString(R.string.waiting));
        String base_url = CurrentUserData.getInstance().getCustomerUrl();

        // Error handling matches the cancel request, and result 2 also shows the network-error
        // toast. For result 1, the visible panel is chosen from value.objection_status.
        StringRequest request = new StringRequest(Request.Method.POST, base_url + UrlDefine.REQ_OBJECTION_DETAIL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            ULog.i("responseObjectionDetail : " + response.toString());

                            JSONObject responseObj = new JSONObject(response);
                            int result = responseObj.optInt("result");
                            switch (result)
                            {
                                case 0: {
                                    //서버에서 에러발생
                                    String resCode = responseObj.optString("value");
                                    /*
                                    * 토큰 무효(error.api.tokeninvalid) 또는
                                    *  단말기 오류(error.api.incorrect_phone)인
                                    *   경우에는 회원가입 화면으로 가요~~~.
                                    * */
                                    if (TextUtils.isEmpty(resCode)) {
                                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                    }
                                    else if ("error.api.tokeninvalid".equalsIgnoreCase(resCode) || "error.api.incorrect_phone".equalsIgnoreCase(resCode))
                                    {
                                        tokenInvalidProc();
                                    }
                                    else {
                                        //에러 메시지 변경
                                        String serverMessage = CommonUtil.getResultMsgResFromResultString(resCode,getContext());
                                        Toast.makeText(getContext(), serverMessage, Toast.LENGTH_SHORT).show();
                                        ULog.e("[오류] 이의신청 상태 획득 통신 실패 , result : " + result + " msg : " + resCode.toString());
                                    }
                                    break;
                                }

                                case 1: {
                                    //통신 성공
                                    //attach_show_yn
                                    String attachShowYn = responseObj.optString("attach_show_yn");
                                    // The attachment picker row is shown only for "Y" in any case.
                                    // A missing or different value hides it, so files cannot be
                                    // attached.
                                    if (!TextUtils.isEmpty(attachShowYn) && attachShowYn.equalsIgnoreCase("Y")) {
                                        mObjectionFileAttachmentParentLL.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        mObjectionFileAttachmentParentLL.setVisibility(View.GONE);
                                    }

                                    JSONObject valueObj = responseObj.optJSONObject("value");
                                    if (valueObj != null) {
                                        // The status arrives as a string. If it is missing,
                                        // optString gives "" and parseInt throws
                                        // NumberFormatException. The outer catch then only logs
                                        // it, leaving both panels as they were.
                                        mObjectionStatus = Integer.parseInt(valueObj.optString("objection_status"));
                                        JSONArray objectionCodeArr = responseObj.optJSONArray("objection_cd_list");

                                        // Only 1, 2 and 3 change the layout. Zero, negative values
                                        // and values above 3 leave it untouched.
                                        if (mObjectionStatus > 0) {
                                            switch (mObjectionStatus) {
                                                case 1: {
                                                    //기재단계
                                                    mEntryLL.setVisibility(View.VISIBLE);
                                                    mResultLL.setVisibility(View.GONE);

                                                    //spinner 사유코드 채우기
                                                    if (objectionCodeArr != null) {
                                                        // Clearing before adding keeps a repeated response
                                                        // from duplicating choices. The placeholder with an
                                                        // empty code goes first, followed by each server
                                                        // code in order, so two codes give three spinner
                                                        // entries.
                                                        mSpinnerItemArr.clear();
                                                        ObjectionReasonSpinnerItem chooseItem = new ObjectionReasonSpinnerItem();
                                                        chooseItem.objectionReasonCode = "";
                                                        chooseItem.objectionReasonString = getString(R.string.objection_select_reason);
                                                        mSpinnerItemArr.add(chooseItem);

                                                        for (int i = 0; i < objectionCodeArr.length(); i++) {
                                                            ObjectionReasonSpinnerItem item = new ObjectionReasonSpinnerItem();
                                                            // getString throws when an entry lacks code or
                                                            // string, which ends the whole handler in the outer
                                                            // catch.
                                                            item.objectionReasonCode = objectionCodeArr.optJSONObject(i).getString("code");
                                                            item.objectionReasonString = objectionCodeArr.optJSONObject(i).getString("string");
                                                            mSpinnerItemArr.add(item);
                                                        }

                                                        mReasonSpinnerAdapter.notifyDataSetChanged();
                                                    } else {
                                                        ULog.e("이의신청 상태 획득 통신 실패, objection_cd_list 데이터가 없다.");
                                                    }
                                                    break;
                                                }
                                                case 2:
                                                case 3: {
                                                    //기재상태 , 세부내용 확인 및 삭제
                                                    mEntryLL.setVisibility(View.GONE);
                                                    mResultLL.setVisibility(View.VISIBLE);

                                                    //맵에 사유코드를 캐싱한다.
                                                    HashMap<String, String> reasonCodeMap = new HashMap<>();
                                                    // The code list becomes a code-to-label map, used
                                                    // only to show the stored reason code as its label.
                                                    // A code not in the map gives a null label, and
                                                    // TextView shows that as empty text.
                                                    if (objectionCodeArr != null) {
                                                        for (int i = 0; i < objectionCodeArr.length(); i++) {
                                                            reasonCodeMap.put(objectionCodeArr.optJSONObject(i).getString("code"), objectionCodeArr.optJSONObject(i).getString("string"));
                                                        }
                                                    }

                                                    String reasonCode = valueObj.optString("objection_cd");
                                                    String relatedReason = valueObj.optString("objection_detail");
                                                    // With org.json, optString returns the text "null"
                                                    // for a JSON null value. Such a value, in any case,
                                                    // is shown as an empty field here and for the reason
                                                    // contents above.
                                                    String relatedResult = valueObj.optString("objection_reply");

                                                    //현재 상태
                                                    mResultStatusEt.setText(CommonUtil.getStringFromObjectionCode(getContext(), mObjectionStatus));
                                                    //사유코드 바인드
                                                    if (!TextUtils.isEmpty(reasonCode)) {
                                                        mResultReasonEt.setText(reasonCodeMap.get(reasonCode));
                                                    }

                                                    //이의사유 바인드
                                                    if (relatedReason != null && relatedReason.equalsIgnoreCase("null")) {
                                                        mResultReasonContentsEt.setText("");
                                                    }
                                                    else if (relatedReason == null) {
                                                        mResultReasonContentsEt.setText("");
                                                    }
                                                    else {
                                                        mResultReasonContentsEt.setText(relatedReason);
                                                    }

                                                    //심의결과 바인드
                                                    if (relatedResult != null && relatedResult.equalsIgnoreCase("null")) {
                                                        mResultResultContentsEt.setText("");
                                                    }
                                                    else if (relatedResult == null) {
                                                        mResultResultContentsEt.setText("");
                                                    }
                                                    else
                                                    {
                                                        mResultResultContentsEt.setText(relatedResult);
                                                    }

                                                    // Each entry becomes an AttachFileItem of type 0,
                                                    // with file_no, file_id and file_name kept as
                                                    // strings, appended to the shared adapter list.
                                                    JSONArray attachFileArr = responseObj.optJSONArray("attach_file");
                                                    if(attachFileArr != null && attachFileArr.length() > 0)
                                                    {
                                                        for(int i=0; i<attachFileArr.length(); i++)
                                                        {
                                                            AttachFileItem item = new AttachFileItem();
                                                            item.type = 0;
                                                            item.fileNo = attachFileArr.optJSONObject(i).optString("file_no");
                                                            item.fileId = attachFileArr.optJSONObject(i).optString("file_id");
                                                            item.fileName = attachFileArr.optJSONObject(i).optString("file_name");
                                                            mAttachmentFileArr.add(item);
                                                        }

                                                        // 첨부파일 블럭 크기를 동적으로 설정
                                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAttachmentFileBlockLL.getLayoutParams();
                                                        // The block is 30dp per file for up to two files and
                                                        // a fixed 90dp from three files on. One file gives
                                                        // 30dp, two give 60dp, and five give 90dp. The dp
                                                        // value is turned into pixels with the display
                                                        // metrics.
                                                        if(mAttachmentFileArr.size() >= 3)
                                                        {
                                                            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,90, getContext().getResources().getDisplayMetrics());
                                                            params.height = height;
                                                        }
                                                        else
                                                        {
                                                            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mAttachmentFileArr.size() * 30, getContext().getResources().getDisplayMetrics());
                                                            params.height = height;
                                                        }
                                                        mAttachmentFileBlockLL.setLayoutParams(params);

                                                        mAttachFileListAdapter.notifyDataSetChanged();
                                                        mObjectionAttachmentBlockLL.setVisibility(View.VISIBLE);
                                                    }
                                                    else
                                                    {
                                                        // With no attachments, the list is emptied, the
                                                        // adapter is refreshed and the whole attachment
                                                        // block is hidden.
                                                        mAttachmentFileArr.clear();
                                                        mAttachFileListAdapter.notifyDataSetChanged();
                                                        mObjectionAttachmentBlockLL.setVisibility(View.GONE);
                                                    }

                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        ULog.e("[오류] 이의신청 상태 획득 통신 실패, value 데이터가 없다.");
                                    }
                                    break;
                                }

                                // A result of 2 is reported as a network error; nothing on screen
                                // changes except the toast.
                                case 2: {
                                    Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                    ULog.e("[오류] 이의신청 상태 획득 통신 실패");
                                    break;
                                }
                            }
                        }
                        catch (Exception e) {
                            ULog.e("[오류] 이의신청 상태 획득 예외 발생 : " + e.getMessage());
                        }
                        finally
                        {
                            dismissLoadingDialog();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        dismissLoadingDialog();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // Sends the same identity fields as the cancel request, plus the list item's
                // objection_status and the device language as locale.
                Map<String, String> params = new HashMap<>();

                params.put("token", CurrentUserData.getInstance().getToken());
                params.put("lno", String.valueOf(mLecItem.lecture_no));
                params.put("cno", mLecDetailItem.class_no);
                params.put("lecture_week", String.valueOf(mLecDetailItem.lecture_week));
                params.put("objection_status",mLecDetailItem.objection_status);
                params.put("user_type", "P");
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));

                return params;
            }
        };
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }

    private void requestSendObjection(final JSONObject sendParams)
    {
        // The loading dialog is shown only while the fragment is attached, since getString and
        // getActivity need a host. The request is queued either way.
        if(ObjectionFragment2.this.isAdded())
            mLoadingDialog = ProgressDialog.show(getActivity(), getString(R.string.system_in_progress), getString(R.string.waiting));
        String base_url = CurrentUserData.getInstance().getCustomerUrl();

        // POSTs the objection to the save path. The result field of the JSON response selects the
        // branch.
        StringRequest objectionRequest = new StringRequest(Request.Method.POST, base_url + UrlDefine.REQ_OBJECTION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            ULog.i("responseObjectionSave : " + response.toString());
                            JSONObject responseObj = new JSONObject(response);

                            int result = responseObj.optInt("result");
                            // Result 0 is split into network, token and mapped-message cases as in
                            // the other requests. Result 1 shows the saved dialog, result 2 a
                            // network toast, and any other value only closes the loading dialog.
                            switch (result)
                            {
                                case 0: {

                                    //서버에서 에러발생
                                    String resCode = responseObj.optString("value");
                                    /*
                                     * 토큰 무효(error.api.tokeninvalid) 또는
                                     *  단말기 오류(error.api.incorrect_phone)인
                                     *   경우에는 회원가입 화면으로 가요~~~.
                                     * */
                                    if (TextUtils.isEmpty(resCode)) {
                                        Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                        ULog.e("[오류] 이의신청 저장 획득 통신 실패 , result : " + result + " msg : " + resCode.toString());
                                    }
                                    else if ("error.api.tokeninvalid".equalsIgnoreCase(resCode) || "error.api.incorrect_phone".equalsIgnoreCase(resCode))
                                    {
                                        tokenInvalidProc();
                                    }
                                    else
                                    {
                                        //에러 메시지 변경
                                        String serverMessage = CommonUtil.getResultMsgResFromResultString(resCode,getActivity());
                                        Toast.makeText(getActivity(), serverMessage, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                }

                                case 1: {
                                    //통신 성공
                                    AlertDialog.Builder returnBuilder = new AlertDialog.Builder(getActivity());
                                    returnBuilder.setTitle(getString(R.string.dialog_tag));
                                    returnBuilder.setMessage(getString(R.string.objection_saved));
                                    // The saved dialog cannot be cancelled, so the only way out is
                                    // confirming it. That hides the keyboard and schedules
                                    // BACK_TO_THE_PARENT 500 ms later.
                                    returnBuilder.setCancelable(false);
                                    returnBuilder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((BaseFragmentActivity) getActivity()).hideKeyboard();
                                            // The host activity is cast to BaseFragmentActivity
                                            // for hideKeyboard just before this, so this path
                                            // requires that host type. The delay goes through
                                            // mObjectionHandler rather than finishing directly.
                                            mObjectionHandler.sendEmptyMessageDelayed(BACK_TO_THE_PARENT,500);
                                        }
                                    });

                                    if(!getActivity().isFinishing())
                                        returnBuilder.show();

                                    break;
                                }

                                case 2: {
                                    Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                    ULog.e("[오류] 이의신청 저장 통신 실패");
                                    break;
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            ULog.e("[오류] 이의신청 상태 저장 예외 발생 : " + e.getMessage());
                        }
                        finally
                        {
                            dismissLoadingDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        //네트워크 에러 응답시
                        ULog.e("이의신청 전송 실패 : " + volleyError.getMessage());
                        Toast.makeText(getContext(),getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                        dismissLoadingDialog();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                // Builds the body when Volley sends the request. It reads the current spinner
                // choice, the typed contents, the detail item's attend_type, the device locale and
                // the cascade flag alongside the identity fields.
                Map<String, String> params = new HashMap<>();
                params.put("token", CurrentUserData.getInstance().getToken());
                params.put("lno", String.valueOf(mLecItem.lecture_no));
                params.put("cno", mLecDetailItem.class_no);
                params.put("lecture_week", String.valueOf(mLecDetailItem.lecture_week));
                // The code comes from mCurrentReasonItem, set by the spinner listener. The submit
                // check has already rejected the placeholder's empty code.
                params.put("objection_cd",mCurrentReasonItem.objectionReasonCode);
                params.put("objection_detail",mObjectionContentsEt.getText().toString());
                params.put("user_type", "P");
                params.put("attend_type",mLecDetailItem.attend_type);
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));
                params.put("is_cascade_yn",mIsCascade ? "Y" : "N");
                // The attachment array is sent as one form field holding its JSON text. With no
                // files attached, the field is "[]".
                params.put("objection_attach",sendParams.optJSONArray("objection_attach").toString());

                //로그 확인용
                ULog.e("lno : " + params.get("lno"));
                ULog.e("cno : " + params.get("cno"));
                ULog.e("lecture_week : " + params.get("lecture_week"));
                ULog.e("objection_cd : " + params.get("objection_cd"));
                ULog.e("objection_detail : " + params.get("objection_detail"));
                ULog.e("user_type : " + params.get("user_type"));
                ULog.e("attend_type : " + params.get("attend_type"));
                ULog.e("locale : " + params.get("locale"));
                ULog.e("is_cascade_yn : " + params.get("is_cascade_yn"));
                ULog.e("objection_attach : " + params.get("objection_attach"));

                return params;
            }
        };
        objectionRequest.setRetryPolicy(mPolicy);
        mRequestQueue.add(objectionRequest);
    }

    public void setAttachFileUri(Intent intent) {
        // Converts the picked content URI into a file path through RealPathUtil. An empty result
        // stops here with a file-not-found toast and adds no row.
        final String REAL_PATH = RealPathUtil.getRealPath(getActivity(),intent.getData());

        if(TextUtils.isEmpty(REAL_PATH))
        {
            ULog.e("REAL_PATH : " + REAL_PATH + " / 경로를 얻을 수 없었습니다.");
            Toast.makeText(getActivity(), getString(R.string.file_not_exist_error), Toast.LENGTH_SHORT).show();
            return;
        }
        else
        {
            ULog.e("얻은 파일 경로 : " + REAL_PATH);
        }


        // A duplicate is found by comparing the new path with each row's tag, ignoring case. Any
        // match stops with the already-added toast.
        for(int i=0; i<mObjectionFileAttachmentLL.getChildCount(); i++)
        {
            // 레이아웃에 파일 태그로 데이터 보관
            if(mObjectionFileAttachmentLL.getChildAt(i).getTag().toString().equalsIgnoreCase(REAL_PATH))
            {
                Toast.makeText(getActivity(), getString(R.string.file_is_already_entry), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The count is checked after the duplicate check, so with five rows a repeated file still
        // gets the duplicate message. Any new sixth file is refused with the limit in the message.
        if(mObjectionFileAttachmentLL.getChildCount() >= RESTRICT_FILE_COUNT)
        {
            Toast.makeText(getActivity(), String.format(getString(R.string.file_is_too_many),String.valueOf(RESTRICT_FILE_COUNT)), Toast.LENGTH_SHORT).show();
            return;
        }

        File targetFile = new File(REAL_PATH);
        // The limit is 5 * 1024 * 1024 = 5,242,880 bytes. A file of exactly that size is accepted,
        // and one byte more is refused. File.length returns 0 for a path that does not exist, so
        // such a path passes this check.
        if(targetFile.length() > RESTRICT_FILE_SIZE_IN_BYTES)
        {
            DecimalFormat df = new DecimalFormat("###.###");
            // The limit is shown in megabytes: 5242880 / 1024 / 1024 = 5.0, which the "###.###"
            // pattern formats as "5".
            Toast.makeText(getActivity(), String.format(getString(R.string.file_is_too_huge), df.format((double)RESTRICT_FILE_SIZE_IN_BYTES / 1024 / 1024)), Toast.LENGTH_SHORT).show();
            return;
        }

        //파일 확장자를 따로 검토
        boolean isAllowedExtension = false;
        // Extensions are matched case-insensitively as a suffix after a dot. "Report.DOCX" is
        // accepted as ".docx", while "archive.tar.gz" matches no entry and is refused.
        for(int i=0; i<ALLOW_FILE_EXTENSION.length; i++)
        {
            //소문자로 변환 (허용 확장자 체크)
            String lowercaseFileName = targetFile.getName().toLowerCase();
            //허용된 확장자라면
            if(lowercaseFileName.endsWith("." + ALLOW_FILE_EXTENSION[i]))
            {
                isAllowedExtension = true;
                break;
            }
        }

        if(!isAllowedExtension)
        {
            Toast.makeText(getContext(), getString(R.string.file_is_not_allowed_extension), Toast.LENGTH_SHORT).show();
            return;
        }


        // Each row is inflated without a parent and tagged with the path. The tag is what the send
        // button and the duplicate and delete checks use, and the row's text shows the full path.
        View attachFileRow = LayoutInflater.from(getActivity()).inflate(R.layout.file_attach_row,null);
        attachFileRow.setTag(REAL_PATH);
        TextView filePathTv = (TextView) attachFileRow.findViewById(R.id.file_attach_row_file_name_tv);
        ImageView attachmentDeleteIv = (ImageView) attachFileRow.findViewById(R.id.file_attach_row_del_iv);
        filePathTv.setText(REAL_PATH);

        // 첨부 파일 삭제 버튼
        attachmentDeleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //경로 잘라내서 파일이름만 보여주기
                String [] splits = REAL_PATH.split("/");
                // The confirmation shows only the part after the last "/". For example,
                // "/a/b/c.pdf" shows "c.pdf".
                String fileName = splits[splits.length-1];

                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(getActivity());
                deleteBuilder.setTitle(getString(R.string.dialog_tag));
                deleteBuilder.setMessage(String.format(getString(R.string.file_delete_confirm_message),fileName));
                deleteBuilder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Removes rows whose tag matches this row's path, ignoring case. Because
                        // duplicates are refused on add, one row normally matches.
                        for(int idx=0; idx<mObjectionFileAttachmentLL.getChildCount(); idx++)
                        {
                            if(mObjectionFileAttachmentLL.getChildAt(idx).getTag().toString().equalsIgnoreCase(REAL_PATH))
                            {
                                mObjectionFileAttachmentLL.removeView(mObjectionFileAttachmentLL.getChildAt(idx));
                            }
                        }

                        //자식이 없다면 텍스트뷰 표시
                        if(mObjectionFileAttachmentLL.getChildCount() < 1)
                        {
                            // When the last row is removed, the empty text is shown again so the
                            // user can tap it to pick a file.
                            mObjectionFileEmptyTv.setVisibility(View.VISIBLE);
                        }

                        // The outer row is resized after a removal, as after an add, so its height
                        // follows the remaining row count.
                        notifyFileAttachParentCellHeight();
                    }
                });
                deleteBuilder.setNegativeButton(getString(R.string.cancel_btn), null);
                if(!getActivity().isFinishing())
                    deleteBuilder.show();
            }
        });
        // The new row is appended at the end, so rows stay in the order they were picked. Send
        // collects the paths in that order.
        mObjectionFileAttachmentLL.addView(attachFileRow);

        if(mObjectionFileAttachmentLL.getChildCount() > 0)
        {
            mObjectionFileEmptyTv.setVisibility(View.GONE);
        }

        // 첨부 파일에 추가됨에 따라 부모 영역의 높이 변화
        notifyFileAttachParentCellHeight();
    }

    /**
     * 자식의 갯수를 파악해서
     * 파일 첨부 레이아웃의 크기를 변경하도록 처리
     * */
    private void notifyFileAttachParentCellHeight()
    {
        // Sets the outer row's height from the number of file rows, using the attach button's
        // current measured height as the unit.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mObjectionFileAttachmentParentLL.getLayoutParams();
        int heightBase = mObjectionAttachBtnRL.getHeight();
        int parentHeight;
        // From two rows on, the height is the button height times the row count; for zero or one
        // row it is one button height. With a 48px button, three rows give 144px and one row gives
        // 48px.
        if(mObjectionFileAttachmentLL.getChildCount() > 1)
        {
            parentHeight = mObjectionFileAttachmentLL.getChildCount() * mObjectionAttachBtnRL.getHeight();
        }
        else
        {
            parentHeight = heightBase;
        }
        params.height = parentHeight;
        mObjectionFileAttachmentParentLL.setLayoutParams(params);
    }

    /**
     * 토큰 무효나 디바이스 무효가 발생했을 때 회원가입 창으로 넘기기 위한 메소드
     * */
    private void tokenInvalidProc()
    {
        // Closes the dialog and clears all stored user data. It then starts RegistUserActivity
        // with CLEAR_TOP and SINGLE_TOP, so an existing instance on the back stack is reused and
        // activities above it are removed. Finally it finishes the host activity.
        dismissLoadingDialog();
        CurrentUserData.getInstance().clearAllData();
        Intent registUserIntent = new Intent(getContext(), RegistUserActivity.class);
        registUserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(registUserIntent);
        getActivity().finish();
    }

    /**
     * 로딩 프로그래스 다이얼로그를 종료하는 메소드
     * */
    private void dismissLoadingDialog()
    {
        // The null and isShowing checks mean this can be called before any dialog exists or more
        // than once. Several paths do this, such as tokenInvalidProc followed by the finally
        // block.
        if(mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }
}
