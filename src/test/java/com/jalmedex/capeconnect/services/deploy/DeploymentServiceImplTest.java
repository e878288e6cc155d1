/*
 * Tests DeploymentServiceImpl against real modules set up in a temporary folder before each test:
 * a WSContainer over a webservices directory, a started ServletEngine and a TransportManager for a
 * fixed host, all in one ModuleRegistry. Helpers build .wsar archives from descriptor and WSDL
 * text, and the tests deploy them and check the endpoints, the unpacked files, the listings, the
 * refusals and the restoring of earlier versions. Refusals are checked by wrapping each call so
 * that its checked exception must be a DeploymentException.
 */
package com.jalmedex.capeconnect.services.deploy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.servletengine.ServletEngine;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.rpc.ServiceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeploymentServiceImplTest {

    private static final String HOST = "server.test:8080";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ModuleRegistry registry;
    private ServletEngine engine;
    private DeploymentServiceImpl service;
    private File wsDir;

    @Before
    public void setUp() throws Exception {
        registry = new ModuleRegistry(tmp.newFolder("temp").getPath());
        wsDir = tmp.newFolder("webservices");
        // The array names "deploy", which the tests expect deployLocalWebService to refuse as a
        // protected name even with overwrite set.
        registry.registerModule("container", new WSContainer(wsDir.getPath(), registry, new String[] {"deploy"}));
        // "admin" is the context the web app tests expect to be refused as protected; the endpoint
        // checks accept any port number.
        engine = new ServletEngine(new File(tmp.getRoot(), "tomcat").getPath(), 0, new String[] {"admin"});
        engine.start();
        registry.registerModule("engine", engine);
        // Only the transport started here is available to deployments.
        Map _transports = new HashMap();
        _transports.put("HTTP transport", "http");
        TransportManager _manager = new TransportManager(HOST, _transports);
        _manager.startTransport("HTTP transport");
        registry.registerModule("transports", _manager);
        // With validation null, this default service accepts wars without WEB-INF/web.xml, unlike
        // the validating service built in the web app test.
        service = newService("container", "engine", null);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so each setUp starts a fresh engine.
        engine.stop();
    }

    /**
     * Goes through init, so each test can vary the container and engine module names and the
     * validation setting; the transport module name is always "transports".
     */
    private DeploymentServiceImpl newService(String aContainer, String anEngine, String aValidation) throws ServiceException {
        Map _params = new HashMap();
        _params.put("wscontainer.module.name", aContainer);
        _params.put("servletengine.module.name", anEngine);
        _params.put("transportmgr.module.name", "transports");
        // A null value is stored as is, since HashMap allows null values.
        _params.put("web.xml.validation", aValidation);
        DeploymentServiceImpl _service = new DeploymentServiceImpl();
        _service.init(new ServerApplicationContext(_params, registry, null));
        return _service;
    }

    /**
     * The wsdl location is relative to the archive root; with a null location the wsdl element is
     * left out entirely.
     */
    private static String descriptor(String aDescription, boolean anEnabled, String aWsdl) {
        return "<?xml version=\"1.0\"?>\n<ws-application>\n  <description>" + aDescription + "</description>\n"
               + "  <enabled>" + anEnabled + "</enabled>\n" + (aWsdl == null ? "" : "  <wsdl location=\"" + aWsdl + "\"/>\n")
               + "</ws-application>\n";
    }

    /** A WSDL with one port per address, all on one binding. */
    private static String wsdl(String[] anAddresses) {
        StringBuilder _ports = new StringBuilder();
        for (int i = 0; i < anAddresses.length; i++) {
            // Ports are named P0, P1 and so on; an empty array gives a service with no port at
            // all.
            _ports.append("<port name=\"P" + i + "\" binding=\"tns:B\"><soap:address location=\"" + anAddresses[i] + "\"/></port>");
        }
        // Holds exactly one binding, B; the two-binding test adds a second one by inserting text
        // before "<service".
        return "<definitions targetNamespace=\"urn:t\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
               + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:tns=\"urn:t\">"
               + "<portType name=\"PT\"/><binding name=\"B\" type=\"tns:PT\">"
               + "<soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/></binding>"
               + "<service name=\"S\">" + _ports + "</service></definitions>";
    }

    /** Zips name/content pairs into a file of the temp folder. */
    private File archive(String aName, String... aNamesAndContents) throws IOException {
        File _file = new File(tmp.getRoot(), aName);
        ZipOutputStream _out = new ZipOutputStream(new FileOutputStream(_file));
        // Arguments come in pairs: an entry name, then its content, so an odd count fails on the
        // missing content.
        for (int i = 0; i < aNamesAndContents.length; i += 2) {
            _out.putNextEntry(new ZipEntry(aNamesAndContents[i]));
            _out.write(aNamesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        _out.close();
        return _file;
    }

    private File wsar(String aFileName, String aDescription, String... anAddresses) throws IOException {
        // The descriptor points at wsdl/s.wsdl, and the WSDL is stored under that same path.
        return archive(aFileName, "ws-application.xml", descriptor(aDescription, true, "wsdl/s.wsdl"),
                       "wsdl/s.wsdl", wsdl(anAddresses));
    }

    private DeploymentInfo deploy(String aName, File aWsar, boolean anOverwrite, TransportInfo... aTransports)
            throws DeploymentException {
        return service.deployLocalWebService(aName, aWsar.getPath(), anOverwrite, aTransports);
    }

    /**
     * The set check ignores order, and the length check catches duplicates: {"a","a"} and {"a"}
     * are equal as sets but differ in length, 2 against 1.
     */
    private static void assertSameSet(String[] anExpected, String[] anActual) {
        assertEquals(new HashSet(Arrays.asList(anExpected)), new HashSet(Arrays.asList(anActual)));
        assertEquals(anExpected.length, anActual.length);
    }

    /**
     * Gives "description/enabled", e.g. "Echo/true", or null when no application has that name.
     */
    private static String descriptionOf(ApplicationInfo[] anInfos, String aName) {
        for (int i = 0; i < anInfos.length; i++) {
            if (anInfos[i].getName().equals(aName)) {
                return anInfos[i].getDescription() + "/" + anInfos[i].isEnabled();
            }
        }
        return null;
    }

    /**
     * The body is read only on 200; the code is returned so that the 404 after undeployment can be
     * checked.
     */
    private static int get(String anURL, StringBuilder aBody) throws IOException {
        HttpURLConnection _connection = (HttpURLConnection)new URL(anURL).openConnection();
        int _code = _connection.getResponseCode();
        if (_code == 200) {
            InputStream _in = _connection.getInputStream();
            aBody.append(new String(_in.readAllBytes(), StandardCharsets.UTF_8));
            _in.close();
        }
        return _code;
    }

    /**
     * Returns null for any entry that is not a readable symbolic link, so such entries just fail
     * to match.
     */
    private static Path linkOf(Path aLink) {
        try {
            return Files.readSymbolicLink(aLink);
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * fail throws an AssertionError, which is not a RuntimeException, so a call that does not
     * throw still fails the test rather than being caught here.
     */
    private static void assertRefused(String aWhat, Runnable aCall) {
        try {
            aCall.run();
            fail(aWhat + ": DeploymentException expected");
        }
        catch (RuntimeException e) {
            assertTrue(aWhat + ": " + e.getCause(), e.getCause() instanceof DeploymentException);
        }
    }

    /**
     * Unlike Runnable, it allows checked exceptions, so deployment calls can be written as
     * lambdas.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Wraps any exception in a RuntimeException, so assertRefused can inspect its cause.
     */
    private static Runnable refused(Call aCall) {
        return () -> {
            try {
                aCall.run();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }

    @Test
    public void deployLocalWebServiceUnpacksRewritesTheWsdlForTheTransportsAsked() throws Exception {
        // The source WSDL points elsewhere, and HTTP and JMS are asked for.
        DeploymentInfo _info = deploy("echo", wsar("echo.wsar", "Echo", "http://elsewhere:9090/echo"), false,
                                      new TransportInfo(TransportType.HTTP, null),
                                      new TransportInfo(TransportType.JMS, "queue/echo"));

        assertEquals("echo", _info.getName());
        assertTrue(_info.isEnabled());
        // An HTTP endpoint is this host plus "/ccx/" plus the name; a JMS endpoint is "jms:" plus
        // the destination given.
        String[] _expected = {"http://" + HOST + "/ccx/echo", "jms:queue/echo"};
        assertSameSet(_expected, _info.getEndpoints());
        assertSameSet(_expected, service.getApplicationEndpoints("echo"));
        // toRealPath resolves links, so the path can be compared with the link targets read from
        // /proc/self/fd, the Linux list of this process's open descriptors.
        Path _wsdl = new File(wsDir, "echo/wsdl/s.wsdl").toPath().toRealPath();
        String _written = Files.readString(_wsdl);
        // The written WSDL carries the new JMS address and nothing of the original host.
        assertTrue(_written, _written.contains("jms:queue/echo") && !_written.contains("elsewhere"));
        try (Stream<Path> _fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse("the WSDL is left open", _fds.anyMatch(_fd -> _wsdl.equals(linkOf(_fd))));
        }
        assertEquals("Echo/true", descriptionOf(service.getDeployedApplications(), "echo"));
    }

    @Test
    public void transportsAskedAddAndRemovePortsAndNoneMovesTheAddressesToThisHost() throws Exception {
        // With no transports asked, three addresses with the schemes http, https and http become
        // two endpoints on this host, one per distinct scheme.
        String[] _addresses = {"http://a:1/x", "https://b:2/y", "http://c:3/z"};
        assertSameSet(new String[] {"http://" + HOST + "/ccx/one", "https://" + HOST + "/ccx/one"},
                      deploy("one", wsar("one.wsar", "One", _addresses), false).getEndpoints());
        // Asking for HTTPS on an http-only WSDL gives only the HTTPS endpoint, so the transports
        // asked replace the ports.
        assertSameSet(new String[] {"https://" + HOST + "/ccx/two"},
                      deploy("two", wsar("two.wsar", "Two", "http://a:1/x"), false,
                             new TransportInfo(TransportType.HTTPS, null)).getEndpoints());
        assertSameSet(new String[] {"https://" + HOST + "/ccx/two"}, service.getApplicationEndpoints("two"));
    }

    @Test
    public void aServiceWithoutPortsIsExposedOnTheOnlyBindingAndRefusedWithTwo() throws Exception {
        // With no address given, the service has no port, yet JMS is still exposed on its only
        // binding.
        File _noPort = wsar("three.wsar", "Three");
        assertSameSet(new String[] {"jms:queue/three"},
                      deploy("three", _noPort, false, new TransportInfo(TransportType.JMS, "queue/three")).getEndpoints());

        String _twoBindings = wsdl(new String[0]).replace("<service", "<binding name=\"B2\" type=\"tns:PT\"/><service");
        File _ambiguous = archive("four.wsar", "ws-application.xml", descriptor("Four", true, "s.wsdl"), "s.wsdl", _twoBindings);
        // A service with no port and two bindings is refused, and no directory is left behind.
        assertRefused("two bindings", refused(() -> deploy("four", _ambiguous, false, new TransportInfo(TransportType.HTTP, null))));
        assertFalse(new File(wsDir, "four").exists());
    }

    @Test
    public void deployLocalWebServiceRefusesBadNamesProtectedAppsBadFilesAndExistingApps() throws Exception {
        File _good = wsar("good.wsar", "Good", "http://a/x");
        File _empty = tmp.newFile("empty.wsar");
        File _zip = archive("other.zip", "ws-application.xml", descriptor("D", true, "s.wsdl"));
        File _noDesc = archive("nodesc.wsar", "s.wsdl", wsdl(new String[] {"http://a/x"}));
        assertRefused("short name", refused(() -> deploy("ab", _good, false)));
        // Overwrite is set here and for "deploy", so the refusal cannot come from the existing-app
        // check.
        assertRefused("name out of the directory", refused(() -> deploy("../outside", _good, true)));
        assertRefused("protected", refused(() -> deploy("deploy", _good, true)));
        assertRefused("not .wsar", refused(() -> deploy("zipped", _zip, false)));
        assertRefused("empty", refused(() -> deploy("empty", _empty, false)));
        assertRefused("missing", refused(() -> deploy("missing", new File(tmp.getRoot(), "none.wsar"), false)));
        assertRefused("no descriptor", refused(() -> deploy("nodesc", _noDesc, false)));
        // A refused archive leaves no directory, and the "../" name creates nothing outside the
        // container directory.
        assertFalse(new File(wsDir, "nodesc").exists());
        assertFalse(new File(tmp.getRoot(), "outside").exists());

        deploy("good", _good, false);
        // The same name is refused without overwrite and accepted with it.
        assertRefused("existing", refused(() -> deploy("good", _good, false)));
        deploy("good", _good, true);
    }

    @Test
    public void aFailedRedeployRestoresTheAppThatWasThereAndAFailedFirstDeployLeavesNothing() throws Exception {
        // The descriptor names missing.wsdl, while the archive holds only an empty x.wsdl.
        File _broken = archive("broken.wsar", "ws-application.xml", descriptor("Broken", true, "missing.wsdl"), "x.wsdl", "");
        assertRefused("first deploy", refused(() -> deploy("app", _broken, false)));
        assertFalse(new File(wsDir, "app").exists());

        deploy("app", wsar("v1.wsar", "Version 1", "http://a/x"), false);
        deploy("app", wsar("v2.wsar", "Version 2", "http://a/x"), true);
        File _noDesc = archive("nodesc.wsar", "s.wsdl", wsdl(new String[] {"http://a/x"}));
        assertRefused("redeploy without descriptor", refused(() -> deploy("app", _noDesc, true)));
        // The failed redeploy leaves Version 2 listed.
        assertEquals("Version 2/true", descriptionOf(service.getDeployedApplications(), "app"));

        assertRefused("broken redeploy", refused(() -> deploy("app", _broken, true)));
        assertEquals("Version 2/true", descriptionOf(service.getDeployedApplications(), "app"));
        // Version 2's files and its endpoint survive as well as its descriptor.
        assertTrue(new File(wsDir, "app/wsdl/s.wsdl").exists());
        assertSameSet(new String[] {"http://" + HOST + "/ccx/app"}, service.getApplicationEndpoints("app"));
    }

    @Test
    public void deployRemoteWebServiceDeploysTheArchiveHandedAsData() throws Exception {
        // Data whose file name ends in .bin still deploys.
        DataHandler _data = new DataHandler(new FileDataSource(wsar("data.bin", "Remote", "http://a/x")));
        DeploymentInfo _info = service.deployRemoteWebService("remote", _data, false, null);

        assertEquals("remote", _info.getName());
        assertArrayEquals(new String[] {"http://" + HOST + "/ccx/remote"}, _info.getEndpoints());
        assertEquals("Remote/true", descriptionOf(service.getDeployedApplications(), "remote"));
    }

    @Test
    public void deployedWarsAreServedAtTheEndpointReturned() throws Exception {
        File _war = archive("site.war", "index.html", "hello from the war");
        DeploymentInfo _local = service.deployLocalWebApp("site", _war.getPath(), false);
        // The same war is deployed again as data, under another context.
        DeploymentInfo _remote = service.deployRemoteWebApp("other", new DataHandler(new FileDataSource(_war)), false);

        for (DeploymentInfo _info : new DeploymentInfo[] {_local, _remote}) {
            assertEquals(1, _info.getEndpoints().length);
            assertTrue(_info.getEndpoints()[0], _info.getEndpoints()[0].matches("http://127\\.0\\.0\\.1:\\d+/" + _info.getName()));
            StringBuilder _body = new StringBuilder();
            assertEquals(200, get(_info.getEndpoints()[0] + "/index.html", _body));
            assertEquals("hello from the war", _body.toString());
        }
    }

    @Test
    public void deployWebAppRefusesProtectedContextsBadFilesExistingContextsAndWarsWithoutWebXml() throws Exception {
        File _war = archive("site.war", "index.html", "x");
        File _zip = archive("site.zip", "index.html", "x");
        assertRefused("protected", refused(() -> service.deployLocalWebApp("admin", _war.getPath(), true)));
        assertRefused("not .war", refused(() -> service.deployLocalWebApp("site", _zip.getPath(), false)));
        assertRefused("short", refused(() -> service.deployLocalWebApp("ab", _war.getPath(), false)));
        service.deployLocalWebApp("site", _war.getPath(), false);
        assertRefused("existing", refused(() -> service.deployLocalWebApp("site", _war.getPath(), false)));
        // The overwrite must replace the served content, which the "second" body below proves.
        service.deployLocalWebApp("site", archive("v2.war", "index.html", "second").getPath(), true);
        StringBuilder _body = new StringBuilder();
        assertEquals(200, get(engine.getBaseEndpoints()[0] + "site/index.html", _body));
        assertEquals("second", _body.toString());

        // This second service shares the registry and the engine, with validation on.
        DeploymentServiceImpl _validating = newService("container", "engine", "true");
        assertRefused("no web.xml", refused(() -> _validating.deployLocalWebApp("plain", _war.getPath(), false)));
        File _withXml = archive("app.war", "WEB-INF/web.xml", "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"/>",
                                "index.html", "x");
        _validating.deployLocalWebApp("withxml", _withXml.getPath(), false);
        // The listing from the first service includes "withxml", which was deployed through the
        // second, because both use the same engine.
        assertSameSet(new String[] {"site", "withxml"}, service.getDeployedWebApplications());
    }

    @Test
    public void withoutServletEngineEveryWebAppOperationFails() throws Exception {
        // With a null engine name, even listing web apps is refused.
        DeploymentServiceImpl _noEngine = newService("container", null, null);
        File _war = archive("site.war", "index.html", "x");
        assertRefused("local", refused(() -> _noEngine.deployLocalWebApp("site", _war.getPath(), false)));
        assertRefused("remote", refused(() -> _noEngine.deployRemoteWebApp("site", new DataHandler(new FileDataSource(_war)), false)));
        assertRefused("undeploy", refused(() -> _noEngine.undeployWebApp("site")));
        assertRefused("list", refused(() -> _noEngine.getDeployedWebApplications()));
    }

    @Test
    public void undeployedServicesAndWebAppsAreGoneAndUnknownOnesFail() throws Exception {
        deploy("echo", wsar("echo.wsar", "Echo", "http://a/x"), false);
        DeploymentInfo _web = service.deployLocalWebApp("site", archive("site.war", "index.html", "x").getPath(), false);

        service.undeployWebService("echo");
        service.undeployWebApp("site");

        assertFalse(new File(wsDir, "echo").exists());
        assertEquals(0, service.getDeployedApplications().length);
        assertEquals(0, service.getApplicationEndpoints("echo").length);
        assertEquals(0, service.getDeployedWebApplications().length);
        assertFalse(new File(engine.getWebappsDir(), "site.war").exists());
        // The former endpoint answers 404 once the web app is undeployed.
        assertEquals(404, get(_web.getEndpoints()[0] + "/index.html", new StringBuilder()));
        assertRefused("unknown service", refused(() -> service.undeployWebService("echo")));
        // Undeploying again is refused rather than ignored.
        assertRefused("unknown web app", refused(() -> service.undeployWebApp("site")));
    }

    @Test
    public void listingsGiveEachDescriptorTheWebAppsAndTheDistinctEndpoints() throws Exception {
        // Both addresses are http, so only one endpoint is expected.
        deploy("first", wsar("first.wsar", "First", "http://a/x", "http://b/y"), false);
        File _off = archive("off.wsar", "ws-application.xml", descriptor("Off", false, "s.wsdl"),
                            "s.wsdl", wsdl(new String[] {"http://a/x"}));
        // A descriptor with enabled false gives a DeploymentInfo that is not enabled.
        assertFalse(deploy("second", _off, false).isEnabled());
        service.deployLocalWebApp("site", archive("site.war", "index.html", "x").getPath(), false);

        ApplicationInfo[] _apps = service.getDeployedApplications();
        // Only the two web services are listed; the war shows up only in the web app listing.
        assertEquals(2, _apps.length);
        assertEquals("First/true", descriptionOf(_apps, "first"));
        assertEquals("Off/false", descriptionOf(_apps, "second"));
        assertArrayEquals(new String[] {"site"}, service.getDeployedWebApplications());
        assertArrayEquals(new String[] {"http://" + HOST + "/ccx/first"}, service.getApplicationEndpoints("first"));
        // An unknown name gives an empty array, not a failure.
        assertEquals(0, service.getApplicationEndpoints("unknown").length);
    }

    // ---- init

    @Test
    public void initNamesThePropertyWhenTheContainerModuleIsMissing() {
        try {
            newService("nosuch", "engine", null);
            fail("ServiceException expected");
        }
        catch (ServiceException e) {
            // The message must name both the property and its missing value.
            assertTrue(e.getMessage(), e.getMessage().contains("wscontainer.module.name")
                                       && e.getMessage().contains("nosuch"));
        }
    }
}
