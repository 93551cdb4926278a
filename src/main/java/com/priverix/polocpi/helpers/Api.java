package com.priverix.polocpi.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.priverix.polocpi.R;
import com.priverix.polocpi.interfaces.JobsInterface;
import com.priverix.polocpi.interfaces.LoginInterface;
import com.priverix.polocpi.interfaces.ReportDetailsInterface;
import com.priverix.polocpi.interfaces.ReportsInterface;
import com.priverix.polocpi.interfaces.UpdateDeviceInterface;
import com.priverix.polocpi.models.JobsModel;
import com.priverix.polocpi.models.LoginModel;
import com.priverix.polocpi.models.ReportDetailsModel;
import com.priverix.polocpi.models.ReportsModel;
import com.priverix.polocpi.models.UpdateDeviceModel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The calls to the API server. Each method builds a request and returns it as a Call; the
 * callback method chosen on the Call sends it and parses the answer.
 */
public class Api {

	private static final Type JOBS = new TypeToken<ArrayList<JobsModel>>() {}.getType();
	private static final Type REPORTS = new TypeToken<ArrayList<ReportsModel>>() {}.getType();

	private final String baseUrl;
	private final Gson gson = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	/**
	 * @param context used to read the base_url string
	 */
	public Api(Context context) {
		baseUrl = context.getString(R.string.base_url);
	}

	/**
	 * The only call without the session headers; the answer holds the session.
	 */
	public Call login(Context context, String username, String password) {
		return new Call(Ion.with(context).load("POST", baseUrl + "api/login")
				.setBodyParameter("username", username)
				.setBodyParameter("password", password));
	}

	/**
	 * Registers the device's push id with the server.
	 */
	public Call register(Context context, String platform, String registrationId) {
		return new Call(authorized(context, "POST", "api/devices")
				.setBodyParameter("platform", platform)
				.setBodyParameter("registration_id", registrationId));
	}

	public Call jobs(Context context) {
		return new Call(authorized(context, "GET", "api/jobs"));
	}

	public Call reports(Context context, int jobId) {
		return new Call(authorized(context, "GET", "api/jobs/" + jobId + "/reports"));
	}

	public Call reportDetails(Context context, int jobReportId) {
		return new Call(authorized(context, "GET", "api/reports/" + jobReportId));
	}

	/**
	 * Sends a new report of the job with its photos; null paths are skipped.
	 */
	public Call upload(Context context, int jobId, String reportContent, String occupancy,
					   String pdfRequired, ArrayList<String> imagePaths) {
		Builders.Any.M request = authorized(context, "POST", "api/jobs/" + jobId + "/reports")
				.setMultipartParameter("report_content", reportContent)
				.setMultipartParameter("occupancy_report", occupancy)
				.setMultipartParameter("pdf_required", pdfRequired);
		for (String path : imagePaths) {
			if (path != null)
				request.setMultipartFile("photos", new File(path));
		}
		return new Call(request);
	}

	/**
	 * Starts a request carrying the token and uuid stored at login.
	 */
	private Builders.Any.B authorized(Context context, String method, String path) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
		return Ion.with(context).load(method, baseUrl + path)
				.setHeader("Authorization", "Bearer " + prefs.getString("access_token", ""))
				.setHeader("uuid", prefs.getString("uuid", ""));
	}

	/**
	 * What a Call does with the answer: status is 0 and body null when the request failed on
	 * the way; error is null unless the request failed.
	 */
	private interface Answer {
		void onAnswer(int status, String body, String error);
	}

	/**
	 * A built request waiting for its callback.
	 */
	public class Call {

		private final Builders.Any.F request;

		Call(Builders.Any.F request) {
			this.request = request;
		}

		public void loginCallback(final LoginInterface callback) {
			send(new Answer() {
				@Override
				public void onAnswer(int status, String body, String error) {
					LoginModel model = error == null ? gson.fromJson(body, LoginModel.class) : new LoginModel();
					model.setError(error);
					callback.onResult(model);
				}
			});
		}

		/**
		 * For register and upload: only the status and the error are kept.
		 */
		public void updateDeviceCallBack(final UpdateDeviceInterface callback) {
			send(new Answer() {
				@Override
				public void onAnswer(int status, String body, String error) {
					UpdateDeviceModel model = new UpdateDeviceModel();
					model.setStatus(status);
					model.setError(error);
					callback.onResult(model);
				}
			});
		}

		/**
		 * An empty list or an error gives one model whose error is "No data" or the error text.
		 */
		public void jobsCallback(final JobsInterface callback) {
			send(new Answer() {
				@Override
				public void onAnswer(int status, String body, String error) {
					ArrayList<JobsModel> jobs = error == null ? gson.fromJson(body, JOBS) : new ArrayList<>();
					if (jobs.isEmpty()) {
						JobsModel model = new JobsModel();
						model.setError(error == null ? "No data" : error);
						jobs.add(model);
					}
					callback.onResult(jobs);
				}
			});
		}

		/**
		 * An empty list or an error gives one model whose error is "No data" or the error text.
		 */
		public void reportsCallBack(final ReportsInterface callback) {
			send(new Answer() {
				@Override
				public void onAnswer(int status, String body, String error) {
					ArrayList<ReportsModel> reports = error == null ? gson.fromJson(body, REPORTS) : new ArrayList<>();
					if (reports.isEmpty()) {
						ReportsModel model = new ReportsModel();
						model.setError(error == null ? "No data" : error);
						reports.add(model);
					}
					callback.onResult(reports);
				}
			});
		}

		public void reportDetailsCallback(final ReportDetailsInterface callback) {
			send(new Answer() {
				@Override
				public void onAnswer(int status, String body, String error) {
					ReportDetailsModel model = error == null
							? gson.fromJson(body, ReportDetailsModel.class) : new ReportDetailsModel();
					model.setError(error);
					callback.onResult(model);
				}
			});
		}

		/**
		 * Sends the request; Ion calls back on the main thread. A failure on the way gives the
		 * exception's message, an HTTP status of 400 or more the "error" text of the body.
		 */
		private void send(final Answer answer) {
			request.asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
				@Override
				public void onCompleted(Exception e, Response<String> response) {
					Exception failure = e != null ? e : response.getException();
					if (failure != null) {
						answer.onAnswer(0, null, failure.getMessage() != null ? failure.getMessage() : failure.toString());
						return;
					}
					int status = response.getHeaders().code();
					String body = response.getResult();
					answer.onAnswer(status, body, status >= 400 ? errorText(body, response) : null);
				}
			});
		}

		/**
		 * The "error" text of an error answer, or the status line when the body has none.
		 */
		private String errorText(String body, Response<String> response) {
			try {
				return gson.fromJson(body, JsonObject.class).get("error").getAsString();
			} catch (RuntimeException e) {
				return response.getHeaders().code() + " " + response.getHeaders().message();
			}
		}
	}
}
