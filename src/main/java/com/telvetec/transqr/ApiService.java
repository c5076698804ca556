/*
 * Declares the app's HTTP API as Retrofit calls, each a POST to a .php path grouped under Login,
 * Transaction, Setting and Report. Retrofit's create turns the interface into a client; each
 * method returns a Call that the caller runs with execute or enqueue. The argument is serialized
 * as the request body and the reply is converted into the named response type. Several endpoints
 * share one request or response class, so changing such a class changes every call that uses it.
 */
package com.telvetec.transqr;

import com.telvetec.transqr.models.request.ArrivalManifestRequest;
import com.telvetec.transqr.models.request.BranchRequest;
import com.telvetec.transqr.models.request.CnStatusRequest;
import com.telvetec.transqr.models.request.CompanyRequest;
import com.telvetec.transqr.models.request.DestinationRequest;
import com.telvetec.transqr.models.request.DestinationRequestUsingBranch;
import com.telvetec.transqr.models.request.GodownRequest;
import com.telvetec.transqr.models.request.LoadingTallyCnInfoRequest;
import com.telvetec.transqr.models.request.LoadingTallySubmitRequest;
import com.telvetec.transqr.models.request.LoginRequest;
import com.telvetec.transqr.models.request.ProductRequest;
import com.telvetec.transqr.models.request.QuickBookingRequest;
import com.telvetec.transqr.models.request.RootChecking;
import com.telvetec.transqr.models.request.ScanMissingStatementRequest;
import com.telvetec.transqr.models.request.TruckLoadingCheckRequest;
import com.telvetec.transqr.models.request.TruckLoadingCnInfoRequest;
import com.telvetec.transqr.models.request.TruckLoadingPacketPlusRequest;
import com.telvetec.transqr.models.request.TruckLoadingSubmitRequest;
import com.telvetec.transqr.models.request.TruckNoRequest;
import com.telvetec.transqr.models.request.TruckUnLoadingSubmitRequest;
import com.telvetec.transqr.models.request.UpdateStickerRequest;
import com.telvetec.transqr.models.request.UsingCompanyBranchRequest;
import com.telvetec.transqr.models.response.ArrivalCnListResponse;
import com.telvetec.transqr.models.response.ArrivalManifestDetailsResponse;
import com.telvetec.transqr.models.response.BranchResponse;
import com.telvetec.transqr.models.response.CnStatusResponse;
import com.telvetec.transqr.models.response.DestinationResponse;
import com.telvetec.transqr.models.response.FooterResponse;
import com.telvetec.transqr.models.response.GodownResponse;
import com.telvetec.transqr.models.response.LoadingTallyCnInfoResponse;
import com.telvetec.transqr.models.response.LoginResponse;
import com.telvetec.transqr.models.response.ProductResponse;
import com.telvetec.transqr.models.response.RootCheckingResponse;
import com.telvetec.transqr.models.response.ScanMissingStatementResponse;
import com.telvetec.transqr.models.response.SubmitResponse;
import com.telvetec.transqr.models.response.TruckLoadingCheckResponse;
import com.telvetec.transqr.models.response.TruckLoadingCnInfoResponse;
import com.telvetec.transqr.models.response.TruckLoadingPacketPlusResponse;
import com.telvetec.transqr.models.response.TruckNoResponse;
import com.telvetec.transqr.models.response.UpdateStickerResponse;
import com.telvetec.transqr.models.response.UsingCompanyBranchResponse;
import com.telvetec.transqr.models.response.YearResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths have no leading slash, so Retrofit resolves each against the base URL's path, which must
 * end in a slash.
 */
public interface ApiService {
    @POST("Api/Login/Login.php")
    Call<LoginResponse> loginUser(@Body LoginRequest request);

    @POST("Api/Login/GetYear.php")
    Call<YearResponse> getYearData(@Body CompanyRequest request);

    /**
     * GetBranch and GetAllBranch both take BranchRequest and decode into BranchResponse; only the
     * script differs.
     */
    @POST("Api/Login/GetBranch.php")
    Call<BranchResponse> getBranches(@Body BranchRequest request);

    @POST("Api/Transaction/GetCnStatus.php")
    Call<CnStatusResponse> checkCnStatus(@Body CnStatusRequest request);

    @POST("Api/Transaction/RootChecking.php")
    Call<RootCheckingResponse> rootChecking(@Body RootChecking request);

    /**
     * Takes no argument, so the caller supplies no request object for this POST.
     */
    @POST("Api/Setting/GetFooterInfo.php")
    Call<FooterResponse> getFooterInfo();

    /**
     * All three arrival calls post the same ArrivalManifestRequest: one for details, one for the
     * consignment list, and one for generation, which returns SubmitResponse.
     */
    @POST("Api/Transaction/ArrivalManifestDetails.php")
    Call<ArrivalManifestDetailsResponse> arrivalManifestDetails(@Body ArrivalManifestRequest request);

    @POST("Api/Transaction/FetchArrivalConsignments.php")
    Call<ArrivalCnListResponse> fetchArrivalConsignments(@Body ArrivalManifestRequest request);

    @POST("Api/Transaction/GenerateArrivalConsignments.php")
    Call<SubmitResponse> generateArrivalConsignments(@Body ArrivalManifestRequest request);

    /**
     * updateStickerStatus and insertStickerLog share UpdateStickerRequest and
     * UpdateStickerResponse but post to different scripts.
     */
    @POST("Api/Transaction/UpdateStickerValue.php")
    Call<UpdateStickerResponse> updateStickerStatus(@Body UpdateStickerRequest request);

    @POST("Api/Transaction/GetAllBranch.php")
    Call<BranchResponse> getAllBranches(@Body BranchRequest request);

    /**
     * getDestinations is overloaded, and Java picks the endpoint at compile time from the
     * argument's static type. A DestinationRequestUsingBranch goes to
     * GetDestinationUsingBranch.php and a DestinationRequest goes to GetDestination.php. A bare
     * null argument is ambiguous and does not compile.
     */
    @POST("Api/Transaction/GetDestinationUsingBranch.php")
    Call<DestinationResponse> getDestinations(@Body DestinationRequestUsingBranch request);

    @POST("Api/Transaction/GetDestination.php")
    Call<DestinationResponse> getDestinations(@Body DestinationRequest request);

    @POST("Api/Transaction/GetGodown.php")
    Call<GodownResponse> getGodowns(@Body GodownRequest request);

    @POST("Api/Transaction/GetProduct.php")
    Call<ProductResponse> getProducts(@Body ProductRequest request);

    /**
     * getBrokers and getLUPersons share request and response types; the path alone selects the
     * list.
     */
    @POST("Api/Transaction/GetBrokerName.php")
    Call<UsingCompanyBranchResponse> getBrokers(@Body UsingCompanyBranchRequest request);

    @POST("Api/Transaction/GetLUPersonName.php")
    Call<UsingCompanyBranchResponse> getLUPersons(@Body UsingCompanyBranchRequest request);

    /**
     * Each submit call in this interface decodes into the same SubmitResponse model, whatever the
     * script.
     */
    @POST("Api/Transaction/SubmitQuickBooking.php")
    Call<SubmitResponse> submitBooking(@Body QuickBookingRequest request);

    @POST("Api/Transaction/GetPendingTruckLoading.php")
    Call<TruckLoadingCheckResponse> getPendingTruckLoading(@Body TruckLoadingCheckRequest request);

    @POST("Api/Transaction/GetTruckNo.php")
    Call<TruckNoResponse> getTruckNo(@Body TruckNoRequest request);

    /**
     * The packet-plus call takes one request shape and returns one response shape for both loading
     * and unloading.
     */
    @POST("Api/Transaction/TruckLoadingPacketPlus.php")
    Call<TruckLoadingPacketPlusResponse> truckLoadingPacketPlus(@Body TruckLoadingPacketPlusRequest request);

    @POST("Api/Transaction/GetTruckLoadingCnInfo.php")
    Call<TruckLoadingCnInfoResponse> getTruckLoadingCnInfo(@Body TruckLoadingCnInfoRequest request);

    @POST("Api/Transaction/SubmitTruckLoading.php")
    Call<SubmitResponse> submitTruckLoading(@Body TruckLoadingSubmitRequest request);

    /**
     * Unloading reuses TruckLoadingPacketPlusRequest and TruckLoadingPacketPlusResponse and
     * differs from truckLoadingPacketPlus only in its path.
     */
    @POST("Api/Transaction/TruckUnLoadingPacketPlus.php")
    Call<TruckLoadingPacketPlusResponse> truckUnLoadingPacketPlus(@Body TruckLoadingPacketPlusRequest request);

    @POST("Api/Transaction/SubmitTruckUnLoading.php")
    Call<SubmitResponse> submitTruckUnLoading(@Body TruckUnLoadingSubmitRequest request);

    @POST("Api/Transaction/GetLoadingTallyCnInfo.php")
    Call<LoadingTallyCnInfoResponse> getLoadingTallyCnInfo(@Body LoadingTallyCnInfoRequest request);

    @POST("Api/Transaction/SubmitLoadingTally.php")
    Call<SubmitResponse> submitLoadingTally(@Body LoadingTallySubmitRequest request);

    /**
     * Returns the raw ResponseBody, so no converter runs and the caller reads the bytes itself; an
     * OkHttp body must be closed after use.
     */
    @POST("Api/Report/GetScanMissingStatement.php")
    Call<ResponseBody> getScanMissingStatement(@Body ScanMissingStatementRequest request);

    /**
     * Posts the same ScanMissingStatementRequest as getScanMissingStatement, but the reply is
     * decoded into ScanMissingStatementResponse.
     */
    @POST("Api/Report/GetScanMissingStatement2.php")
    Call<ScanMissingStatementResponse> getScanMissingStatement2(@Body ScanMissingStatementRequest request);

    /**
     * Records a sticker event through the request shape that updateStickerStatus also sends.
     */
    @POST("Api/Transaction/InsertStickerLog.php")
    Call<UpdateStickerResponse> insertStickerLog(@Body UpdateStickerRequest request);
}
