/*
 * Shows a feedback form whose name, mobile and email fields are prefilled from the current user,
 * with a spinner for the feedback type. On submit, the spinner and all four text fields must pass
 * their validators before the values are posted to "/add_feedback" as an asynchronous call on the
 * shared OkHttp client. A success response shows a message dialog, and the host activity is told
 * through Callback only when that dialog is dismissed. The host must therefore implement Callback
 * and also be a BaseAppCompatActivity, because both casts are made on it.
 */
package com.calriren.dailygroc.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.fragments.base.BaseFragment;
import com.calriren.dailygroc.models.User;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.CustomOkHttpCallback;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.widgets.CustomEditText;
import com.calriren.dailygroc.widgets.CustomSpinner;

import org.json.JSONException;

public class FeedbackFragment extends BaseFragment
{
	/**
	 * Host activity, cast in onAttach and read only when the success dialog is dismissed.
	 */
	private Callback callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_feedback, container, false);

		CustomEditText cetName = (CustomEditText) view.findViewById(R.id.cetName);
		CustomEditText cetMobile = (CustomEditText) view.findViewById(R.id.cetMobile);
		CustomEditText cetEmail = (CustomEditText) view.findViewById(R.id.cetEmail);
		// Email is the only field given a pattern here; a value that does not match shows the
		// Invalid_email message.
		cetEmail.setRegEx(Patterns.EMAIL_ADDRESS);
		cetEmail.setErrorMessage(R.string.Invalid_email);
		final CustomSpinner cspFeedbackTypes = (CustomSpinner) view.findViewById(R.id.cspFeedbackTypes);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.feedback_spinner_item, FEEDBACK_TYPES);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		cspFeedbackTypes.setAdapter(adapter);
		CustomEditText cetFeedback = (CustomEditText) view.findViewById(R.id.cetFeedback);
		// Both validators are built once and reused on every click, so they check the widgets'
		// current values at submit time.
		final CustomSpinner.SpinnerValidator spinnerValidator = new CustomSpinner.SpinnerValidator(cspFeedbackTypes);
		final CustomEditText.EditTextValidator editTextValidator = new CustomEditText.EditTextValidator(cetName, cetMobile, cetEmail, cetFeedback);

		// Prefill runs on each view creation and overwrites whatever the fields held before.
		User user = App.getCurrentUser();
		cetName.setText(user.getName());
		cetMobile.setText(user.getMobile());
		cetEmail.setText(user.getEmail());

		view.findViewById(R.id.bSubmit).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The spinner is checked first, and because of the short-circuit the text fields
				// are validated only if the spinner passes.
				if (!spinnerValidator.isAllValid() || !editTextValidator.isAllValid()) return;
				// The selected spinner string itself is sent as feedback_type, so editing
				// FEEDBACK_TYPES changes what the server receives.
				APIRequestBuilder builder = new APIRequestBuilder("/add_feedback", App.getCurrentUser().getApiKey()).addParam("name", cetName.getString())
				        .addParam("mobile", cetMobile.getString())
				        .addParam("email", cetEmail.getString())
				        .addParam("feedback_type", cspFeedbackTypes.getSelectedItem().toString())
				        .addParam("feedback", cetFeedback.getString());
				// The callback gets the builder and a progress message; only the success path is
				// overridden here.
				OkHttpUtils.getInstance().getClient().newCall(builder.build()).enqueue(new CustomOkHttpCallback((BaseAppCompatActivity) getActivity(), builder, R.string.Adding_feedback)
				{
					@Override
					public void onResponse(APIResponse response) throws JSONException
					{
						FeedbackFragment.this.getDialogUtils().showSimpleMessage(R.string.Success, response.getMessage(), new DialogInterface.OnDismissListener()
								                                    {
									                                    @Override
									                                    public void onDismiss(DialogInterface dialog)
									                                    {
										                                    // Runs after the user dismisses the dialog, not when
										                                    // the response arrives.
										                                    FeedbackFragment.this.callback.onFeedbackSubmitted();
									                                    }
								                                    }
								                                   );
					}
				});
			}
		});

		return view;
	}

	@Override
	public String getTitle()
	{
		return getString(R.string.Feedback);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Throws ClassCastException if the host activity does not implement Callback.
		callback = (Callback) getActivity();
	}

	public interface Callback
	{
		void onFeedbackSubmitted();
	}

	/**
	 * Entries fill the spinner in this order, with the prompt entry at position 0.
	 */
	private static final String[] FEEDBACK_TYPES = {"Select feedback type", "Issue", "Suggestion"};
}
